/*
 * Logs in a partner account, switches the 我的 list to partner mode and drives the screens its
 * entries start. The card manager's four pager pages each take a card, holder details, picked
 * wheel values and an SMS code. The first card manager test runs report, relieve, freeze and
 * unfreeze in that order, because relieving needs the card the report has just marked; it then
 * checks the server's card status and the holder's view of the card. Other tests make the server
 * fail those posts, and page through the relative projects list and one project's commissions by
 * role and month.
 */
package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.melsadex.join.minibay.cooperator.CardManagerActivity;
import com.melsadex.join.minibay.cooperator.RebateDetailActivity;
import com.melsadex.join.minibay.cooperator.RelativeDetailActivity;
import com.melsadex.join.minibay.cooperator.RelativeProjectActivity;
import com.melsadex.join.minibay.personinfo.MyPrecardDetailActivity;
import com.melsadex.join.minibay.personinfo.SettingActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A partner's modes in 我的, the card manager, relative projects and their details. */
public class PartnerJobsTest extends AppTestBase {

	static final String CARD = "6225880000000094"; // 陈静's, normal
	static final String FROZEN = "6225880000000102"; // 陈静's, frozen
	/**
	 * Phone of the cards' holder: the SMS codes go to it, and it logs in at the end to view the
	 * card.
	 */
	static final String HOLDER_PHONE = "13700137001";

	@Test
	public void partnerSwitchesBetweenPersonAndPartnerModes() {
		loginAs("13900139001", "wq123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.titlebar_textview4);
		// Person mode lists the wallet, the trades and the 合作商 switch, but no card management.
		String person = screenText(main.findViewById(R.id.my_info_lv));
		assertTrue(person, person.contains("我的钱包") && person.contains("交易明细") && person.contains("合作商"));
		assertFalse(person.contains("卡管理"));
		settingsOpens(main);

		// 合作商 swaps the list in place to partner entries, with 个人用户 to switch back.
		clickText(main, "合作商");
		String partner = screenText(main.findViewById(R.id.my_info_lv));
		assertTrue(partner, partner.contains("卡管理") && partner.contains("关联项目") && partner.contains("个人用户"));
		assertFalse(partner.contains("我的钱包") || partner.contains("合作商"));
		clickText(main, "卡管理");
		// Robolectric's getNextStartedActivity returns and removes the next started intent, so
		// each check sees the activity its own click started.
		assertEquals(CardManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		settingsOpens(main);

		clickText(main, "个人用户");
		// Switching back gives exactly the person list's text again.
		assertEquals(person, screenText(main.findViewById(R.id.my_info_lv)));
		settingsOpens(main);
	}

	/** Scrolls 我的's list to its end, as a person does, opens 设置 there and scrolls back to the top. */
	private static void settingsOpens(MainActivity main) {
		ListView list = main.findViewById(R.id.my_info_lv);
		// The last row may sit off screen, where clickText cannot find it; selecting it scrolls it
		// in, and idle() lets the list lay out the new rows.
		list.setSelection(list.getCount() - 1);
		idle();
		clickText(list, "设置");
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Back at the top, so the mode entries near it can be clicked next.
		list.setSelection(0);
		idle();
	}

	@Test
	public void cardManagerReportsCancelsFreezesAndUnfreezesCustomersCards() {
		CardManagerActivity cm = follow(partnerMode("卡管理"), CardManagerActivity.class);
		View loss = page(cm, "确认挂失");
		// A seven-digit phone fails the check on getVerCode before any code is sent.
		fill(loss, CARD, "1370013");
		click(loss, R.id.getVerCode);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(loss, R.id.tel, HOLDER_PHONE);
		click(loss, R.id.submit_btn);
		// Submitting checks the ID type before the code, even with every text field filled.
		assertEquals("请选择证件类型", ShadowToast.getTextOfLatestToast());
		pick(loss, R.id.id_type);
		assertEquals("身份证", text(loss, R.id.id_type));
		click(loss, R.id.submit_btn);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String code = requestCode(loss, MiniBayDataManager.VERIFYCODE_REPORT_LOSS);
		// Types whichever of 0000 and 1111 differs from the real code, so the wrong-code reply is
		// certain.
		type(loss, R.id.vercode, code.equals("0000") ? "1111" : "0000");
		click(loss, R.id.submit_btn);
		waitForToast("手机验证码错误或验证码已经过期");
		submit(loss, code, "挂失成功");
		// After the report the server stores status 6 for the card.
		assertEquals(6, server.getCard(CARD).get("status").getAsInt());

		View relieve = tab(cm, "解挂", "确认解挂");
		// FROZEN is not in the reported state, so relieving it is refused whatever the code;
		// replacing only the card number keeps the other fields.
		fill(relieve, FROZEN, HOLDER_PHONE);
		pick(relieve, R.id.id_type);
		type(relieve, R.id.vercode, "1234");
		click(relieve, R.id.submit_btn);
		waitForToast("此卡非挂失状态，不能解挂");
		// CARD was reported above, so this step depends on the report running first; it ends with
		// status 1.
		type(relieve, R.id.pre_card_num, CARD);
		submit(relieve, requestCode(relieve, MiniBayDataManager.VERIFYCODE_RELIEVE_LOSS), "解挂成功");
		assertEquals(1, server.getCard(CARD).get("status").getAsInt());

		View freeze = tab(cm, "冻结", "确认冻结");
		fill(freeze, CARD, HOLDER_PHONE);
		pick(freeze, R.id.id_type);
		pick(freeze, R.id.freeze_reason);
		pick(freeze, R.id.freeze_duration);
		// The wheels keep their preset items, so the reason is 本人申请 and the stored duration is 7.
		assertEquals("本人申请", text(freeze, R.id.freeze_reason));
		submit(freeze, requestCode(freeze, MiniBayDataManager.VERIFYCODE_FREEZE), "冻结成功");
		assertEquals(2, server.getCard(CARD).get("status").getAsInt());
		assertEquals("7", server.getCard(CARD).get("freeze_duration").getAsString());

		View unfreeze = tab(cm, "解冻", "确认解冻");
		fill(unfreeze, FROZEN, HOLDER_PHONE);
		pick(unfreeze, R.id.id_type);
		pick(unfreeze, R.id.freeze_reason);
		submit(unfreeze, requestCode(unfreeze, MiniBayDataManager.VERIFYCODE_UNFREEZE), "解冻成功");
		assertEquals(1, server.getCard(FROZEN).get("status").getAsInt());

		// The holder sees the frozen card in its detail: no recharge, and 解冻 instead of 冻结 and 挂失.
		loginAs(HOLDER_PHONE, "cj123456");
		// After the steps above CARD ends frozen; the holder opens its detail with the same
		// precardId extra the wallet uses.
		Intent intent = new Intent(context(), MyPrecardDetailActivity.class).putExtra("precardId", CARD);
		MyPrecardDetailActivity detail = start(MyPrecardDetailActivity.class, intent);
		// recharge exists only after the detail has loaded.
		waitFor("the card's detail", () -> detail.findViewById(R.id.recharge) != null);
		assertFalse(detail.findViewById(R.id.recharge).isClickable());
		click(detail, R.id.add_img);
		View menu = latestDialog().getWindow().getDecorView();
		// For a frozen card the menu shows 解冻 and hides 冻结 and 挂失.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.relieve_freeze).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.freeze).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.report_loss).getVisibility());
	}

	@Test
	public void cardManagerClosesItsLoadingDialogWhenTheBackendFails() {
		// Each card manager post gets HTTP 500 from the server, so every submit below takes the
		// failure path.
		server.failPath("/app/member/report", 500);
		server.failPath("/app/member/freeze", 500);
		server.failPath("/app/member/unfreeze", 500);
		CardManagerActivity cm = follow(partnerMode("卡管理"), CardManagerActivity.class);
		View loss = page(cm, "确认挂失");
		fill(loss, CARD, HOLDER_PHONE);
		pick(loss, R.id.id_type);
		failsAndCloses(loss);

		View freeze = tab(cm, "冻结", "确认冻结");
		fill(freeze, CARD, HOLDER_PHONE);
		pick(freeze, R.id.id_type);
		pick(freeze, R.id.freeze_reason);
		pick(freeze, R.id.freeze_duration);
		failsAndCloses(freeze);

		View unfreeze = tab(cm, "解冻", "确认解冻");
		fill(unfreeze, FROZEN, HOLDER_PHONE);
		pick(unfreeze, R.id.id_type);
		pick(unfreeze, R.id.freeze_reason);
		failsAndCloses(unfreeze);
	}

	/** Submits the page, whose post the stand-in fails: the loading dialog closes and 访问失败 shows. */
	private static void failsAndCloses(View page) {
		// No code is requested; the typed one only gets past the empty-field check before the post
		// fails.
		type(page, R.id.vercode, "1234");
		tapFails(page, R.id.submit_btn);
		// The pickers were shown earlier, so a ProgressDialog as the latest dialog shows that the
		// submit opened the loading dialog last.
		assertTrue(latestDialog() instanceof ProgressDialog);
	}

	@Test
	public void relativeProjectsShowTheCommissionsAndLoadPageByPage() {
		RelativeProjectActivity rp = follow(partnerMode("关联项目"), RelativeProjectActivity.class);
		// The totals fill in when the reply arrives, each ending in 元.
		waitFor("the totals", () -> text(rp, R.id.total_rebate).endsWith("元"));
		assertEquals("39.96元", text(rp, R.id.per_rebate));
		assertEquals("132.57元", text(rp, R.id.total_rebate));
		ListView list = rp.findViewById(R.id.relative_project_listView);
		// The first page: 20 of the 25 merchants and the pending row, which is off the screen.
		waitFor("the first page", () -> list.getAdapter().getCount() == 21);
		// That row is below the screen, so nothing has asked for more yet.
		assertTrue(list.getLastVisiblePosition() < 20);
		assertTrue(screenText(list).contains("老北京炸酱面馆"));
		// Scrolled to the end, the list loads the second page; at its new end an empty third page stops it.
		list.setSelection(19);
		waitFor("the second page", () -> list.getAdapter().getCount() == 26);
		assertTrue(screenText(list).contains("迪卡侬运动"));
		// Row 24 is now the last merchant; the empty third page removes the pending row, leaving
		// 25.
		list.setSelection(24);
		waitFor("the end", () -> list.getAdapter().getCount() == 25);
		assertTrue(screenText(list).contains("太平洋咖啡"));
	}

	@Test
	public void relativeDetailShowsCommissionsByRoleAndMonthAndOpensARebate() {
		RelativeProjectActivity rp = follow(partnerMode("关联项目"), RelativeProjectActivity.class);
		waitFor("the list", () -> find(rp.findViewById(R.id.relative_project_listView), "老北京炸酱面馆") != null);
		clickText(rp, "老北京炸酱面馆");
		RelativeDetailActivity rd = follow(rp, RelativeDetailActivity.class);
		View tabs = rd.findViewById(R.id.head_title_indicator);
		ViewPager pager = rd.findViewById(R.id.head_pager);
		// The role tabs and the first role's current month come with the detail reply; 0.50 being
		// shown marks the first page as filled.
		waitFor("the roles and this month's commissions", () -> find(tabs, "项目经理") != null
				&& find(tabs, "市场专员") != null && screenText(rolePage(pager, 0)).contains("0.50"));
		String thisMonth = screenText(rolePage(pager, 0));
		assertTrue(thisMonth, thisMonth.startsWith("本月") && thisMonth.contains("3.00") && thisMonth.contains("预付卡支付（打折）"));

		clickText(tabs, "市场专员");
		ExpandableListView market = (ExpandableListView) rolePage(pager, 1);
		// The first day two months back; the group label has no zero padding, so month 3 gives 3月
		// after the year and 年.
		LocalDate day = LocalDate.now().minusMonths(2).withDayOfMonth(1);
		String month = day.getYear() + "年" + day.getMonthValue() + "月";
		waitFor("the market role's months", () -> find(market, month) != null);
		View group = find(market, month);
		int position = market.getPositionForView(group);
		// Clicks the group through the list, as a tap does, which requests that month.
		market.performItemClick(group, position, market.getItemIdAtPosition(position));
		waitFor("the earlier month", () -> screenText(market).contains("1.52"));
		clickText(market, "1.52");
		RebateDetailActivity rebate = follow(rd, RebateDetailActivity.class);
		assertEquals("老北京炸酱面馆", text(rebate, R.id.merchant_name));
		assertEquals("￥152.50", text(rebate, R.id.trade_money));
		assertEquals("￥1.52", text(rebate, R.id.rebate_money));
		assertEquals("1.00%", text(rebate, R.id.commission_ratio));
		// LocalDate prints as yyyy-MM-dd, so the expected date is that first day followed by the
		// time the server gives.
		assertEquals(day + " 14:01:00", text(rebate, R.id.consume_date));
		assertEquals("预付卡支付（不打折）", text(rebate, R.id.consume_type));
	}

	/** The pager's page for the tab at this index (pages sit side by side, one pager width apart). */
	private static View rolePage(ViewPager pager, int index) {
		// Pages are matched by their left offset, the index times the pager's width; with no match
		// the whole pager is returned, so text checks read every page until layout is done.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return pager; // not laid out yet
	}

	/** Logs the partner 王强 in, opens 我的, switches to 合作商 and clicks the entry. */
	private static MainActivity partnerMode(String entry) {
		// This account is a partner, so 我的 offers the 合作商 switch.
		loginAs("13900139001", "wq123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.titlebar_textview4);
		clickText(main, "合作商");
		clickText(main, entry);
		return main;
	}

	private static void fill(View page, String card, String tel) {
		// The name and ID number are the holder's fixed details; only the card and phone vary per
		// page.
		type(page, R.id.pre_card_num, card);
		type(page, R.id.member_name, "陈静");
		type(page, R.id.id_no, "310104199207224525");
		type(page, R.id.tel, tel);
	}

	/** Opens the field's wheel and confirms its preset item. */
	private static void pick(View page, int field) {
		// OK is pressed without scrolling, so the wheel's preset item is the one chosen.
		click(page, field);
		click(latestDialog().getWindow().getDecorView(), R.id.dialog_ok);
	}

	/** Asks for the holder's SMS code and returns it once the app says it was sent. */
	private static String requestCode(View page, int verifyType) {
		// Clearing recorded toasts stops a success toast from an earlier request in the same test
		// from satisfying the wait.
		ShadowToast.reset();
		click(page, R.id.getVerCode);
		waitForToast("验证码发送成功");
		// The server's code for this phone and verification type; the SMS it logged must carry the
		// same code.
		String code = server.getCode(HOLDER_PHONE, verifyType);
		assertEquals("您的验证码是：" + code + "【MiniPay】", server.getLastSms());
		return code;
	}

	/**
	 * Types the code, taps submit and waits for the toast the step expects.
	 */
	private static void submit(View page, String code, String toast) {
		type(page, R.id.vercode, code);
		click(page, R.id.submit_btn);
		waitForToast(toast);
	}

	private static View tab(CardManagerActivity cm, String title, String button) {
		// Tapping a title in the indicator moves the pager to that page.
		clickText(cm.findViewById(R.id.head_title_indicator), title);
		return page(cm, button);
	}

	/** The card manager's page whose submit button says so. */
	private static View page(CardManagerActivity cm, String button) {
		ViewPager pager = cm.findViewById(R.id.head_pager);
		// Searches the pager's current children for the page whose submit_btn text matches, and
		// throws when none does.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (button.equals(text(p, R.id.submit_btn))) {
				return p;
			}
		}
		throw new AssertionError("no page " + button);
	}
}
