/*
 * Drives the card screens end to end against the backend server: each test logs in through the UI,
 * opens the wallet or the activation screen from the 我的 tab, types into fields, taps buttons, and
 * then checks the toast that comes back and the card record the server holds. The server is
 * steered per test. failPath makes a path answer 500, holdPath keeps a reply back until release,
 * and getCard and getCode read its state. The helpers at the bottom chain together: myTab, openRow
 * and follow open a screen; rows, precardRow and openDetail find a card; more opens the detail's
 * menu. Each wait idles the main looper until the expected toast or adapter appears.
 */
package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melsadex.join.minibay.personinfo.ActiveCardActivity;
import com.melsadex.join.minibay.personinfo.ChooseModifyPwdActivity;
import com.melsadex.join.minibay.personinfo.MyPrecardActivity;
import com.melsadex.join.minibay.personinfo.MyPrecardDetailActivity;
import com.melsadex.join.minibay.personinfo.MyWalletActivity;
import com.melsadex.join.minibay.utils.OperationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The wallet, binding a prepaid card, the card's detail and activating a card. */
public class CardJobsTest extends AppTestBase {

	/**
	 * Phone number of the member most tests log in as. Their password is zw123456, and the server
	 * records owner 10001 for the cards this member binds or activates.
	 */
	static final String ZW = "13800138001";

	@Test
	public void walletListsCardsAndOpensThem() {
		MyWalletActivity wallet = openWallet(ZW, "zw123456", "张伟");
		List<View> cards = rows(wallet, R.id.precard_lv);
		// Rows can exist before their merchant names are filled in, so this loops until every
		// row's pre_card_name is non-empty.
		waitFor("merchant names", () -> cards.stream().allMatch(r -> !text(r, R.id.pre_card_name).isEmpty()));
		assertEquals("[味多美蛋糕（朝阳店） 6225880000000011, 真功夫餐厅 6225880000000029, 屈臣氏个人护理 6225880000000037, "
				+ "万达影城 6225880000000045]", names(cards));
		assertEquals(View.GONE, wallet.findViewById(R.id.no_precard).getVisibility());

		click(wallet, R.id.add_img);
		assertEquals(MyPrecardActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		cards.get(1).performClick();
		Intent detail = shadowOf(wallet).getNextStartedActivity();
		assertEquals(MyPrecardDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6225880000000029", detail.getStringExtra("precardId"));

		ViewGroup tabs = (ViewGroup) ((ViewGroup) wallet.findViewById(R.id.head_title_indicator)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(1, ((ViewPager) wallet.findViewById(R.id.head_pager)).getCurrentItem());
		assertEquals("[中国银行 尾号3445  储蓄卡, 中国银行 尾号5678  储蓄卡]", names(rows(wallet, R.id.bankcard_lv)));
		assertEquals(View.GONE, wallet.findViewById(R.id.no_bankcard).getVisibility());

		// a member without any card: both tabs keep their empty views once the replies are in
		MyWalletActivity empty = openWallet("13900139001", "wq123456", "王强");
		// Waits out every request thread, so that the empty views are checked after both tabs'
		// replies have been handled, not before they arrive.
		awaitRequests();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_precard).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_bankcard).getVisibility());
		// For a member without bank cards, the bank list never gets an adapter.
		assertNull(((ListView) empty.findViewById(R.id.bankcard_lv)).getAdapter());
	}

	@Test
	public void bindPrepaidCard() {
		MyWalletActivity wallet = openWallet(ZW, "zw123456", "张伟");
		click(wallet, R.id.add_img);
		MyPrecardActivity bind = follow(wallet, MyPrecardActivity.class);
		assertEquals("110105198803151232", text(bind, R.id.id_number));
		click(bind, R.id.getVerCode);
		waitForToast("验证码发送成功");
		// Reads the code the server issued for this phone and the bind-precard purpose, so the
		// test can type the real code later.
		String code = server.getCode(ZW, MiniBayDataManager.VERIFYCODE_BIND_PRECARD);
		assertEquals("您的验证码是：" + code + "【MiniPay】", server.getLastSms());

		type(bind, R.id.pre_card_num, "6225889999999999");
		// The first two attempts expect to be rejected on the card number alone: an unknown card,
		// then card 037, which the server holds as frozen.
		pressDone(bind);
		waitForToast("预付卡不存在");
		type(bind, R.id.pre_card_num, "6225880000000037");
		pressDone(bind);
		waitForToast("此卡已冻结");

		type(bind, R.id.pre_card_num, "6225880000000052");
		type(bind, R.id.cvv_num, "234");
		type(bind, R.id.scratch_code, "700070");
		type(bind, R.id.vercode, code);
		pressDone(bind);
		waitForToast("密码错误");
		type(bind, R.id.scratch_code, "700007");
		// Picks a code that surely differs from the real one: if the sent code is "0000" it types
		// "1111", otherwise "0000".
		type(bind, R.id.vercode, code.equals("0000") ? "1111" : "0000");
		pressDone(bind);
		waitForToast("手机验证码错误或验证码已经过期");
		// A rejected attempt must leave the card unbound, with owner still 0.
		assertEquals(0, server.getCard("6225880000000052").get("owner").getAsInt());

		type(bind, R.id.vercode, code);
		pressDone(bind);
		waitForToast("添加预付卡成功");
		JsonObject card = server.getCard("6225880000000052");
		assertEquals(10001, card.get("owner").getAsInt());
		assertEquals(1, card.get("status").getAsInt());
		// its password was never set: step 2 of the activation sets it
		waitFor("bind screen closes", bind::isFinishing);
		// The bind screen starts ActiveCardActivity for the new card, so the test follows that
		// intent rather than starting the screen itself.
		ActiveCardActivity active = follow(bind, ActiveCardActivity.class);
		assertEquals("6225880000000052", active.mCardId);
		// The action bar's text, trimmed of the trailing newline screenText adds, is the
		// modify_pwd title, which marks the password step.
		assertEquals(active.getString(R.string.modify_pwd), screenText(active.findViewById(R.id.active_actionbar)).trim());
		assertTrue(active.findViewById(R.id.pwd_et).isShown());
	}

	@Test
	public void cardDetailFreezeUnfreezeAndReportLoss() {
		MyWalletActivity wallet = openWallet(ZW, "zw123456", "张伟");
		String id = "6225880000000011";
		precardRow(wallet, id).performClick();
		MyPrecardDetailActivity detail = follow(wallet, MyPrecardDetailActivity.class);
		ListView lv = detail.findViewById(R.id.precard_detail_lv);
		waitFor("card detail", () -> lv.getAdapter() != null);
		// getView builds row 1 fresh; its 充值 label is stripped so only the merchant name and card
		// number are compared.
		assertEquals("味多美蛋糕（朝阳店）\n" + id + "\n", screenText(lv.getAdapter().getView(1, null, lv)).replace("充值\n", ""));
		assertEquals("卡内余额\n￥520.50\n", screenText(lv.getAdapter().getView(3, null, lv)));
		assertEquals("卡内积分\n18分\n", screenText(lv.getAdapter().getView(4, null, lv)));

		Dialog menu = more(detail);
		// An active card's menu offers freeze, report loss and password change, but neither of the
		// relieve items.
		assertShown(menu, true, R.id.freeze, R.id.report_loss, R.id.modify_cardpwd);
		assertShown(menu, false, R.id.relieve_freeze, R.id.relieve_loss);
		click(menu.getWindow().getDecorView(), R.id.freeze);
		waitForToast("冻结成功");
		// Each action is checked on the server as well as by its toast: status 2 after freezing,
		// back to 1 after unfreezing, 6 after reporting loss.
		assertEquals(2, server.getCard(id).get("status").getAsInt());

		menu = more(detail);
		assertShown(menu, true, R.id.relieve_freeze);
		assertShown(menu, false, R.id.freeze, R.id.report_loss, R.id.modify_cardpwd);
		click(menu.getWindow().getDecorView(), R.id.relieve_freeze);
		waitForToast("解冻成功");
		assertEquals(1, server.getCard(id).get("status").getAsInt());

		click(more(detail).getWindow().getDecorView(), R.id.report_loss);
		waitForToast("挂失成功");
		assertEquals(6, server.getCard(id).get("status").getAsInt());
		Dialog last = latestDialog();
		click(detail, R.id.add_img);
		assertEquals("此卡已经挂失", ShadowToast.getTextOfLatestToast());
		// After a loss report, the more button only toasts; the identity check proves that no new
		// dialog was shown.
		assertTrue(last == latestDialog());
	}

	@Test
	public void activateCardThenSetItsPasswords() {
		MainActivity main = myTab(ZW, "zw123456", "张伟");
		openRow(main, R.string.active_card);
		ActiveCardActivity active = follow(main, ActiveCardActivity.class);
		View self = null;
		// Keeps the pager page whose second title is person_info. If no page matches, self stays
		// null and the next line throws.
		for (View page : children(active.findViewById(R.id.head_pager))) {
			if (text(page, R.id.second_title).equals(active.getString(R.string.person_info))) {
				self = page;
			}
		}
		assertEquals("张伟", text(self, R.id.name));
		String id = "6225880000000078";
		// The order matters: card 078 stays inactive through a wrong CVV, an unknown card and an
		// already active card (011), and only the last call activates it.
		activate(self, id, "999", "卡号与CVV码不匹配");
		activate(self, "6225889999999999", "567", "预付卡不存在");
		activate(self, "6225880000000011", "123", "此卡已激活");
		activate(self, id, "567", "激活成功");
		assertEquals(1, server.getCard(id).get("status").getAsInt());
		assertEquals(10001, server.getCard(id).get("owner").getAsInt());

		// Step 2 is tried first with a wrong original password, then with 707070, which the server
		// accepts.
		type(active, R.id.pwd_et, "700707");
		type(active, R.id.pwd_et2, "135246");
		click(active, R.id.submit_btn);
		waitForToast("原密码错误");
		type(active, R.id.pwd_et, "707070");
		click(active, R.id.submit_btn);
		waitForToast("支付密码修改成功");
		type(active, R.id.original_pwd, "246813");
		click(active, R.id.done_btn);
		waitForToast("查询密码设置成功");
		assertTrue(active.isFinishing());
		JsonObject card = server.getCard(id);
		// The server stores the passwords as OperationUtils.getMD5(value, 1), so comparing the
		// same hash proves each new password reached it.
		assertEquals(OperationUtils.getMD5("135246", 1), card.get("pay_pwd").getAsString());
		assertEquals(OperationUtils.getMD5("246813", 1), card.get("query_pwd").getAsString());
		assertEquals(1, card.get("pwd_set_flag").getAsInt());

		// the card's detail no longer asks for the initial password to be changed
		openRow(main, R.string.my_wallet);
		MyWalletActivity wallet = follow(main, MyWalletActivity.class);
		precardRow(wallet, id).performClick();
		MyPrecardDetailActivity detail = follow(wallet, MyPrecardDetailActivity.class);
		waitFor("card detail", () -> ((ListView) detail.findViewById(R.id.precard_detail_lv)).getAdapter() != null);
		// No showing dialog may contain auth_tip, the prompt that appears while a card still has
		// its initial password.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && d.getWindow().findViewById(R.id.auth_tip) != null);
		}
		assertEquals("修改支付密码", text(more(detail).getWindow().getDecorView(), R.id.modify_cardpwd));
	}

	@Test
	public void bindFailuresCloseTheLoadingDialog() {
		MyWalletActivity wallet = openWallet(ZW, "zw123456", "张伟");
		click(wallet, R.id.add_img);
		MyPrecardActivity bind = follow(wallet, MyPrecardActivity.class);
		type(bind, R.id.pre_card_num, "6225880000000052");
		// Only the bind path fails here, so the card check passes first and the bind request then
		// fails; tapFails waits for 访问失败 with no loading dialog left.
		server.failPath("/app/member/bind_prepaid_card", 500);
		tapFails(bind.getWindow().getDecorView(), R.id.done);
		// the card check fails first: its dialog closes too
		server.failPath("/app/member/check_prepaid_card", 500);
		pressDone(bind);
		waitFor("no loading dialog", () -> !loading());
		// Neither failure may bind the card, so owner stays 0.
		assertEquals(0, server.getCard("6225880000000052").get("owner").getAsInt());
	}

	@Test
	public void cardDetailFailuresCloseTheLoadingDialog() {
		MyWalletActivity wallet = openWallet(ZW, "zw123456", "张伟");
		// The paths are set to fail before the detail opens; the detail's own query still
		// succeeds.
		server.failPath("/app/member/freeze", 500);
		server.failPath("/app/member/report", 500);
		server.failPath("/app/member/unfreeze", 500);
		MyPrecardDetailActivity detail = openDetail(wallet, "6225880000000011");
		tapFails(more(detail).getWindow().getDecorView(), R.id.freeze);
		tapFails(more(detail).getWindow().getDecorView(), R.id.report_loss);
		// Card 037 is frozen, so its menu offers relieve_freeze, which is not offered on card 011.
		MyPrecardDetailActivity frozen = openDetail(wallet, "6225880000000037");
		tapFails(more(frozen).getWindow().getDecorView(), R.id.relieve_freeze);
		// The failed calls must leave both cards' statuses unchanged.
		assertEquals(1, server.getCard("6225880000000011").get("status").getAsInt());
		assertEquals(2, server.getCard("6225880000000037").get("status").getAsInt());
	}

	@Test
	public void activationAndPasswordFailuresCloseTheLoadingDialog() {
		MainActivity main = myTab(ZW, "zw123456", "张伟");
		server.failPath("/app/member/active", 500);
		openRow(main, R.string.active_card);
		View page = children(follow(main, ActiveCardActivity.class).findViewById(R.id.head_pager)).get(0);
		type(page, R.id.pre_card_num, "6225880000000078");
		type(page, R.id.cvv_num, "567");
		tapFails(page, R.id.next_setp);

		// card 029 keeps its initial password 888888: its detail opens step 2 for it
		ActiveCardActivity pwd = start(ActiveCardActivity.class, modifyIntent(ActiveCardActivity.class, "6225880000000029")
				.putExtra("from_bindcard", 2));
		// 888888 is card 029's initial password, so step 2 succeeds before step 3 is made to fail.
		type(pwd, R.id.pwd_et, "888888");
		type(pwd, R.id.pwd_et2, "135246");
		click(pwd, R.id.submit_btn);
		waitForToast("支付密码修改成功");
		// failPath stays in effect from here on, so the later submit on a fresh screen also fails.
		server.failPath("/app/member/modify_card_pwd", 500);
		type(pwd, R.id.original_pwd, "246813");
		tapFails(pwd.getWindow().getDecorView(), R.id.done_btn);

		ActiveCardActivity again = start(ActiveCardActivity.class, modifyIntent(ActiveCardActivity.class, "6225880000000029")
				.putExtra("from_bindcard", 2));
		// Step 2 already changed the password to 135246, so it is typed here as the original
		// password; the request then fails on the server.
		type(again, R.id.pwd_et, "135246");
		type(again, R.id.pwd_et2, "246802");
		tapFails(again.getWindow().getDecorView(), R.id.submit_btn);

		ChooseModifyPwdActivity choose = start(ChooseModifyPwdActivity.class,
				modifyIntent(ChooseModifyPwdActivity.class, "6225880000000011"));
		// This opens a type choice dialog; dialog_ok confirms it before the three password fields
		// are filled in.
		click(choose, R.id.pwd_type_rl);
		click(latestDialog().getWindow().getDecorView(), R.id.dialog_ok);
		type(choose, R.id.old_pwd, "135790");
		type(choose, R.id.new_pwd, "246802");
		type(choose, R.id.again_pwd, "246802");
		tapFails(choose.getWindow().getDecorView(), R.id.done_btn);
	}

	/** Each activation step is left before its reply (answered, then failing) comes. */
	@Test
	public void activationStepsLeftBeforeTheRepliesArrive() {
		loginAs(ZW, "zw123456");
		// The first four sends get normal answers once released. The last three repeat them with
		// the paths failing, so both kinds of reply reach a destroyed screen.
		leave(sendStep1("/app/member/check_cvv", R.string.tip_checkcvv));
		leave(sendStep1("/app/member/active", R.string.tip_active));
		leave(sendPassword(2, R.id.pwd_et2, R.id.submit_btn));
		leave(sendPassword(3, R.id.original_pwd, R.id.done_btn));
		server.failPath("/app/member/active", 500);
		leave(sendStep1("/app/member/active", R.string.tip_active));
		server.failPath("/app/member/modify_card_pwd", 500);
		leave(sendPassword(2, R.id.pwd_et2, R.id.submit_btn));
		leave(sendPassword(3, R.id.original_pwd, R.id.done_btn));
	}

	/** Types card 078 and its CVV on step 1 and taps 下一步; the reply to path is held. */
	private static ActivityController<ActiveCardActivity> sendStep1(String path, int tip) {
		// Built with a controller rather than start, so that leave can later pause, stop and
		// destroy the activity.
		ActivityController<ActiveCardActivity> c = Robolectric.buildActivity(ActiveCardActivity.class).setup();
		View page = children(c.get().findViewById(R.id.head_pager)).get(0);
		type(page, R.id.pre_card_num, "6225880000000078");
		type(page, R.id.cvv_num, "567");
		// The hold is set just before the tap, so only this screen's request is kept back.
		server.holdPath(path);
		click(page, R.id.next_setp);
		// Waits until a loading dialog shows this step's tip, which proves the request is in
		// flight.
		waitForLoading(c.get(), tip);
		return c;
	}

	/** Opens the password step for card 029, types a password and taps the button; the reply is held. */
	private static ActivityController<ActiveCardActivity> sendPassword(int step, int field, int button) {
		// from_bindcard picks the password step the screen opens at: 2 shows pwd_et2 with
		// submit_btn, and 3 shows original_pwd with done_btn.
		Intent intent = modifyIntent(ActiveCardActivity.class, "6225880000000029").putExtra("from_bindcard", step);
		ActivityController<ActiveCardActivity> c = Robolectric.buildActivity(ActiveCardActivity.class, intent).setup();
		type(c.get(), field, "246813");
		server.holdPath("/app/member/modify_card_pwd");
		click(c.get(), button);
		waitForLoading(c.get(), R.string.tip_loading);
		return c;
	}

	private static void waitForLoading(Activity a, int tip) {
		String message = a.getString(tip);
		waitFor(message, () -> loading() && screenText(latestDialog().getWindow().getDecorView()).contains(message));
	}

	/** Backs out of the loading dialog and of the screen; then the held reply comes. */
	private static void leave(ActivityController<ActiveCardActivity> c) {
		// Cancels the loading dialog first, then backs out of the screen and drives it to
		// destroyed before the reply is let go.
		latestDialog().onBackPressed();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		server.release();
		// Idles until the released request's thread ends and the main looper is empty, so its
		// reply is handled within this test.
		awaitRequests();
	}

	/** The intent the card detail starts its password screens with. */
	private static Intent modifyIntent(Class<? extends Activity> cls, String cardId) {
		// The extra key is cardid, in lower case, unlike the precardId extra the wallet sends to
		// the detail.
		return new Intent(context(), cls).putExtra("cardid", cardId);
	}

	private static MyPrecardDetailActivity openDetail(MyWalletActivity wallet, String cardId) {
		precardRow(wallet, cardId).performClick();
		MyPrecardDetailActivity detail = follow(wallet, MyPrecardDetailActivity.class);
		waitFor("card detail", () -> ((ListView) detail.findViewById(R.id.precard_detail_lv)).getAdapter() != null);
		return detail;
	}

	/** Logs in, opens 我的 and waits for this member's name. */
	private static MainActivity myTab(String phone, String password, String name) {
		MainActivity main = myTab(phone, password);
		waitFor("member details", () -> text(main, R.id.my_name).equals(name));
		return main;
	}

	private static MyWalletActivity openWallet(String phone, String password, String name) {
		MainActivity main = myTab(phone, password, name);
		openRow(main, R.string.my_wallet);
		return follow(main, MyWalletActivity.class);
	}

	/** Clicks the 我的 list's row with this title. */
	private static void openRow(MainActivity main, int title) {
		ListView lv = main.findViewById(R.id.my_info_lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView builds the row even when it is off screen; performClick reaches only a
			// listener set on the row itself, not the list's item listener.
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(R.id.info_title) != null && text(row, R.id.info_title).equals(main.getString(title))) {
				row.performClick();
				idle();
				return;
			}
		}
		fail("no row " + main.getString(title));
	}

	/** The card rows of a wallet list once it is filled (row 0 is a divider). */
	private static List<View> rows(Activity wallet, int listId) {
		ListView lv = wallet.findViewById(listId);
		waitFor("wallet list", () -> lv.getAdapter() != null);
		List<View> rows = new ArrayList<>();
		// Starts at 1, so a list of n entries gives n - 1 card rows.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			rows.add(lv.getAdapter().getView(i, null, lv));
		}
		return rows;
	}

	private static View precardRow(MyWalletActivity wallet, String cardId) {
		for (View row : rows(wallet, R.id.precard_lv)) {
			// Matches the card number exactly; if no row has it, the test fails with the card
			// number in the message.
			if (text(row, R.id.pre_card_num).equals(cardId)) {
				return row;
			}
		}
		throw new AssertionError("no row for " + cardId);
	}

	private static String names(List<View> rows) {
		List<String> out = new ArrayList<>();
		for (View r : rows) {
			// Each entry is the name and number joined by a space, so the whole list compares as
			// one string.
			out.add(text(r, R.id.pre_card_name) + " " + text(r, R.id.pre_card_num));
		}
		return out.toString();
	}

	private static List<View> children(View group) {
		List<View> out = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			out.add(((ViewGroup) group).getChildAt(i));
		}
		return out;
	}

	/** The bind screen takes 完成 again 5 s after a bind request; a person waits that long. */
	private static void pressDone(Activity bind) {
		// Advances the main looper's clock by 5 s so the done button becomes clickable again; the
		// assertion proves it did.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(bind.findViewById(R.id.done).isClickable());
		click(bind, R.id.done);
	}

	private static void activate(View page, String card, String cvv, String toast) {
		type(page, R.id.pre_card_num, card);
		type(page, R.id.cvv_num, cvv);
		click(page, R.id.next_setp);
		waitForToast(toast);
	}

	/** Opens the detail's more menu and returns it. */
	private static Dialog more(Activity detail) {
		click(detail, R.id.add_img);
		Dialog menu = latestDialog();
		assertTrue(menu.isShowing());
		return menu;
	}

	private static void assertShown(Dialog menu, boolean shown, int... ids) {
		for (int id : ids) {
			// The resource entry name is the assertion message, so a failure names the menu item
			// whose visibility was wrong.
			assertEquals(menu.getContext().getResources().getResourceEntryName(id), shown,
					menu.getWindow().findViewById(id).getVisibility() == View.VISIBLE);
		}
	}
}
