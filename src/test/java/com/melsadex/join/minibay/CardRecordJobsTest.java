/*
 * Drives the app's card screens through their UI against the test's server object. Each test logs
 * in, opens a prepaid card's detail or the 我的 tab, taps rows and dialog buttons, then checks the
 * shown text and the server's stored card fields. Record and points lists load one month at a
 * time. The private helpers find a row by its texts after forcing the list to lay out every row,
 * and open a month group through a list click so that its request is sent. Tests wait on rows or
 * toasts, because replies arrive after the tap.
 */
package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.minibay.personinfo.ChooseModifyPwdActivity;
import com.melsadex.join.minibay.personinfo.MyBankcardActivity;
import com.melsadex.join.minibay.personinfo.MyBankcardDetailActivity;
import com.melsadex.join.minibay.personinfo.MyPrecardDetailActivity;
import com.melsadex.join.minibay.personinfo.MyWalletActivity;
import com.melsadex.join.minibay.personinfo.TradeDetailActivity;
import com.melsadex.join.minibay.personinfo.TradeRecordActivity;
import com.melsadex.join.minibay.utils.DateUitl;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** Card password, trade records, points, binding a bank card and the bank card's detail. */
public class CardRecordJobsTest extends AppTestBase {

	/**
	 * Credentials of the holder whose cards, trades and points most tests read;
	 * pointsByMonthAndKind first logs in another account, one that has no card.
	 */
	static final String PHONE = "13800138001", PW = "zw123456";

	@Test
	public void changeCardPasswordFromTheDetailMenu() {
		loginAs(PHONE, PW);
		MyPrecardDetailActivity detail = cardDetail("6225880000000011");
		// add_img opens the detail's menu dialog, and modify_cardpwd in that dialog starts the
		// password screen.
		click(detail, R.id.add_img);
		click(latestDialog().getWindow().getDecorView(), R.id.modify_cardpwd);
		ChooseModifyPwdActivity modify = follow(detail, ChooseModifyPwdActivity.class);

		type(modify, R.id.old_pwd, "111111");
		type(modify, R.id.new_pwd, "654321");
		type(modify, R.id.again_pwd, "654321");
		click(modify, R.id.done_btn);
		// All three fields are filled, yet without a chosen password type the screen refuses
		// before it checks the old password.
		waitForToast("请选择要修改的密码类型");

		click(modify, R.id.pwd_type_rl);
		Dialog wheelDialog = latestDialog();
		WheelView wheel = (WheelView) wheelDialog.getWindow().findViewById(R.id.wheel_view);
		// Scrolling by a third of the wheel's height lands on the second item, which the next
		// assertion reads back as 查询密码.
		wheel.scrollTo(0, wheel.getHeight() / 3); // one row down: 查询密码
		click(wheelDialog.getWindow().getDecorView(), R.id.dialog_ok);
		// Confirming closes the wheel dialog and writes the choice into pwd_type.
		assertFalse(wheelDialog.isShowing());
		assertEquals("查询密码", text(modify, R.id.pwd_type));

		click(modify, R.id.done_btn);
		// With the type now set, the old value 111111 does not match the card's stored query
		// password, so nothing is saved.
		waitForToast("旧密码输入错误");
		type(modify, R.id.old_pwd, "246810");
		click(modify, R.id.done_btn);
		waitForToast("密码修改成功");
		// Success finishes the screen, and the server then holds the new query password hashed by
		// OperationUtils.getMD5.
		assertTrue(modify.isFinishing());
		// pay_pwd still matches the hash of a different value, showing that only the chosen
		// password type was written.
		assertEquals(OperationUtils.getMD5("654321", 1), server.getCard("6225880000000011").get("query_pwd").getAsString());
		assertEquals(OperationUtils.getMD5("135790", 1), server.getCard("6225880000000011").get("pay_pwd").getAsString());
	}

	@Test
	public void tradeRecordsByMonthAndATradesDetail() {
		loginAs(PHONE, PW);
		MainActivity main = myTab();
		// The 交易明细 row of the 我的 list opens the user's whole trade record.
		clickView(row((ListView) main.findViewById(R.id.my_info_lv), "交易明细"));
		TradeRecordActivity records = follow(main, TradeRecordActivity.class);
		AbsListView list = (AbsListView) records.findViewById(R.id.trade_record_lv);
		// Records arrive after an asynchronous request, so the test waits for a merchant row
		// before it reads anything.
		waitFor("this month's trades", () -> findRow(list, "真功夫餐厅") != null);
		// Header total for the loaded records, formatted by the screen with 元.
		assertEquals("621.90元", text(records, R.id.trade_total));
		assertNotNull(findRow(list, "35.50"));
		// The current month's group header is labelled 本月 rather than by its year and month.
		assertNotNull(findRow(list, "本月"));

		View trade = row(list, "42.00");
		String time = ((TextView) trade.findViewById(R.id.date)).getText().toString();
		// The Locale.US pattern gives the current year and month followed by a hyphen, so the row
		// must be dated in this month; the full string is kept to compare with the detail screen.
		assertTrue(time.startsWith(new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date())));
		clickView(trade);
		// Tapping a row starts TradeDetailActivity, which repeats that trade's merchant, amount
		// with ￥, time, payment type and goods name.
		TradeDetailActivity tradeDetail = follow(records, TradeDetailActivity.class);
		assertEquals("真功夫餐厅", text(tradeDetail, R.id.pre_card_name));
		assertEquals("￥42.00", text(tradeDetail, R.id.trade_integral));
		assertEquals(time, text(tradeDetail, R.id.consume_date));
		assertEquals("预付卡支付（打折）", text(tradeDetail, R.id.consume_type));
		assertEquals("实体店", text(tradeDetail, R.id.goods_name));

		// Last month's trade is absent until its group is opened, and opening it sends that
		// month's request.
		assertNull(findRow(list, "36.50"));
		openGroup(list, month(1));
		waitFor("last month's trades", () -> findRow(list, "36.50") != null);

		// From a card's detail: that card's records, where an empty month shows 无记录.
		MyPrecardDetailActivity detail = cardDetail("6225880000000029");
		// A card's own 交易明细 shows only that card's trades, so another merchant's row stays absent
		// below.
		clickView(row((ListView) detail.findViewById(R.id.precard_detail_lv), "交易明细"));
		TradeRecordActivity cardRecords = follow(detail, TradeRecordActivity.class);
		AbsListView cardList = (AbsListView) cardRecords.findViewById(R.id.trade_record_lv);
		waitFor("the card's trades", () -> findRow(cardList, "真功夫餐厅") != null);
		assertNull(findRow(cardList, "味多美"));
		openGroup(cardList, month(4));
		// Waits until the latest dialog is no longer showing, taken as the month's reply having
		// arrived; an empty month then gets a single 无记录 row.
		waitFor("the month's reply", () -> !latestDialog().isShowing());
		assertNotNull(findRow(cardList, "无记录"));
	}

	@Test
	public void pointsByMonthAndKind() {
		// This account has no prepaid card, so the points screen opens and then only toasts that
		// no card is bound.
		loginAs("13800138002", "ln123456");
		MainActivity home = start(MainActivity.class);
		clickText(home, home.getString(R.string.integral));
		follow(home, IntegralQueryActivity.class);
		waitForToast("用户还没有绑定预付卡");

		loginAs(PHONE, PW);
		MainActivity main = myTab();
		click(main, R.id.my_integral_ll);
		IntegralQueryActivity points = follow(main, IntegralQueryActivity.class);
		AbsListView list = (AbsListView) points.findViewById(R.id.history_integral);
		waitFor("this month's points", () -> findRow(list, "真功夫餐厅") != null);
		// Header totals for the two point kinds; the list below starts on the minipay kind.
		assertEquals("65", text(points, R.id.minipay_integral));
		assertEquals("31", text(points, R.id.commercial_integral));
		// Each row's integral_single shows the selected kind, so the same row reads 5, then 3
		// after switching to commercial, then 5 again.
		assertEquals("5", pointsOf(row(list, "真功夫餐厅")));
		click(points, R.id.commercial_integral_ll);
		assertEquals("3", pointsOf(row(list, "真功夫餐厅")));
		click(points, R.id.minipay_integral_ll);
		assertEquals("5", pointsOf(row(list, "真功夫餐厅")));

		assertNull(findRow(list, "屈臣氏个人护理"));
		openGroup(list, month(4));
		waitFor("points of four months ago", () -> findRow(list, "屈臣氏个人护理") != null);
		// One merchant has two rows that month, so the second text tells apart the discounted
		// payment row with 6 points and the refund row with 0.
		assertEquals("6", pointsOf(row(list, "屈臣氏个人护理", "预付卡支付（打折）")));
		assertEquals("0", pointsOf(row(list, "屈臣氏个人护理", "支付退货")));

		clickView(row(list, "真功夫餐厅"));
		// The detail shows both kinds of points for the tapped row, whichever kind the list had
		// selected.
		IntegralDetailActivity detail = follow(points, IntegralDetailActivity.class);
		assertEquals("真功夫餐厅", text(detail, R.id.pre_card_name));
		assertEquals("5", text(detail, R.id.minipay_integral));
		assertEquals("3", text(detail, R.id.commercial_integral));
	}

	@Test
	public void recordsOnlyInPastMonthsStillShowTheMonths() {
		// 陈静's trades all fall before this month: 本月 shows 无记录 and the earlier months open.
		MainActivity main = myTab("13700137001", "cj123456");
		click(main, R.id.my_integral_ll);
		IntegralQueryActivity points = follow(main, IntegralQueryActivity.class);
		AbsListView pointList = (AbsListView) points.findViewById(R.id.history_integral);
		// awaitRequests lets the first month's request finish; row then asserts that 本月 and its
		// 无记录 placeholder are both shown, and throws otherwise.
		awaitRequests();
		row(pointList, "本月");
		row(pointList, "无记录");
		openGroup(pointList, month(1));
		waitFor("last month's points", () -> findRow(pointList, "万达影城") != null);

		// The frozen card's trades are four months old.
		loginAs(PHONE, PW);
		MyPrecardDetailActivity detail = cardDetail("6225880000000037");
		clickView(row((ListView) detail.findViewById(R.id.precard_detail_lv), "交易明细"));
		TradeRecordActivity records = follow(detail, TradeRecordActivity.class);
		AbsListView list = (AbsListView) records.findViewById(R.id.trade_record_lv);
		awaitRequests();
		row(list, "本月");
		row(list, "无记录");
		// Only after the group four months back is opened do that card's trades load.
		openGroup(list, month(4));
		waitFor("the trades of four months ago", () -> findRow(list, "屈臣氏个人护理") != null);
	}

	@Test
	public void bindBankCardThenTheWalletListsIt() {
		loginAs(PHONE, PW);
		MyBankcardActivity bind = start(MyBankcardActivity.class);
		type(bind, R.id.bank_card_num, "6222020200112233445");
		type(bind, R.id.password, "147258");
		click(bind, R.id.next_step);
		// The first number is already bound to this account, so binding is refused.
		waitForToast("该银行卡已经绑定");

		type(bind, R.id.bank_card_num, "6212260200019876543");
		type(bind, R.id.password, "123456");
		click(bind, R.id.next_step);
		// A number not yet bound succeeds with the same two fields.
		waitForToast("绑定成功");

		MyWalletActivity wallet = bankTab();
		ListView banks = (ListView) wallet.findViewById(R.id.bankcard_lv);
		// Bank rows show only the last four digits after 尾号, so the card ending in 6543 appears as
		// 尾号6543, and the card bound earlier with 3445 stays listed.
		waitFor("the new bank card", () -> findRow(banks, "尾号6543") != null);
		assertNotNull(findRow(banks, "尾号3445"));
	}

	@Test
	public void bankCardDetailAndItsMenu() {
		loginAs(PHONE, PW);
		MyWalletActivity wallet = bankTab();
		ListView banks = (ListView) wallet.findViewById(R.id.bankcard_lv);
		waitFor("the bank cards", () -> findRow(banks, "尾号3445") != null);
		clickView(row(banks, "尾号3445"));
		MyBankcardDetailActivity detail = follow(wallet, MyBankcardDetailActivity.class);
		// The detail's window text must include the my_bankcard string.
		assertTrue(screenText(detail.getWindow().getDecorView()).contains(detail.getString(R.string.my_bankcard)));

		click(detail, R.id.add_img);
		Dialog menu = latestDialog();
		assertTrue(menu.isShowing());
		// Cancel only closes the menu; opening it again gives a new dialog, which latestDialog
		// then returns.
		click(menu.getWindow().getDecorView(), R.id.cancel);
		assertFalse(menu.isShowing());
		click(detail, R.id.add_img);
		Dialog again = latestDialog();
		assertTrue(again.isShowing());
		click(again.getWindow().getDecorView(), R.id.delete);
		// Delete closes the menu too, but the detail screen stays open.
		assertFalse(again.isShowing());
		assertFalse(detail.isFinishing());
	}

	/** The prepaid card's detail, started with the extra the wallet gives it, once its details are in. */
	private static MyPrecardDetailActivity cardDetail(String cardId) {
		// The wallet starts the detail with the card number under the precardId extra, and the
		// screen loads by that number.
		Intent intent = new Intent(context(), MyPrecardDetailActivity.class).putExtra("precardId", cardId);
		MyPrecardDetailActivity detail = start(MyPrecardDetailActivity.class, intent);
		ListView list = (ListView) detail.findViewById(R.id.precard_detail_lv);
		// The adapter is set only once the card's detail reply has been handled, so callers can
		// tap its rows at once.
		waitFor("card detail", () -> list.getAdapter() != null);
		return detail;
	}

	/** MainActivity on its 我的 tab. */
	private static MainActivity myTab() {
		MainActivity main = start(MainActivity.class);
		// titlebar_textview4 is the fourth title bar tab, 我的.
		click(main, R.id.titlebar_textview4);
		return main;
	}

	/** The wallet, on its bank card tab. */
	private static MyWalletActivity bankTab() {
		MyWalletActivity wallet = start(MyWalletActivity.class);
		clickText(wallet, "银行卡");
		// The pager's index 1 is the bank card page, so the click must have switched pages.
		assertEquals(1, ((ViewPager) wallet.findViewById(R.id.head_pager)).getCurrentItem());
		return wallet;
	}

	/** The label of the month `back` months before this one, as the record screens show it. */
	private static String month(int back) {
		// Takes the entry at index back from DateUitl.generateList() and formats it with
		// DateUitl.getMonth; the tests pass 1 and 4 for last month and four months ago, which
		// matches their waits, and an index past the list's end throws IndexOutOfBoundsException.
		return DateUitl.getMonth(DateUitl.generateList().get(back));
	}

	/** Clicks a month's group through the list, as a tap on it does. */
	private static void openGroup(AbsListView list, String month) {
		View group = row(list, month);
		// performItemClick runs the list's item click listener with the group's position and id,
		// as a tap would; idle() then lets posted work run before callers look at the list.
		list.performItemClick(group, list.getPositionForView(group), list.getItemIdAtPosition(list.getPositionForView(group)));
		idle();
	}

	private static String pointsOf(View row) {
		// integral_single holds the row's points for the kind currently selected.
		return ((TextView) row.findViewById(R.id.integral_single)).getText().toString();
	}

	private static View row(AbsListView list, String... texts) {
		View row = findRow(list, texts);
		// The failure message lists the texts, so it shows which row was missing.
		assertNotNull("row showing " + String.join(", ", texts), row);
		return row;
	}

	/** Lays the list out tall enough for all its rows, then gives the first row that shows all the texts, or null. */
	private static View findRow(AbsListView list, String... texts) {
		// An unmeasured list reports width 0, so 480 pixels is used instead to give its rows some
		// width.
		int width = list.getWidth() > 0 ? list.getWidth() : 480;
		// An AbsListView creates child views only for rows that fit, so measuring and laying it
		// out 20000 pixels tall makes it create a child for every row within that height, not only
		// those on screen.
		list.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 20000);
		for (int i = 0; i < list.getChildCount(); i++) {
			String shown = screenText(list.getChildAt(i));
			// A row matches when its text contains every given text; with no texts allMatch is
			// true, so the first child is returned.
			if (Arrays.stream(texts).allMatch(shown::contains)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
