/*
 * Drives the profile screens under Robolectric against the backend that AppTestBase exposes as
 * `server`. Each test logs in, reaches 我的, PersonInfoActivity or ModifyControlActivity, types into
 * fields and taps buttons, then checks toasts, rows and the member record on the server.
 * ModifyControlActivity's "type" extra picks the job: 1 e-mail, 2 login password, 3 bound phone, 4
 * real-name authentication. The leave-early tests call holdPath before the tap, leave the screen,
 * and only then call release and awaitRequests, so the replies arrive after the screen is gone.
 */
package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;
import com.melsadex.join.minibay.personinfo.MyWalletActivity;
import com.melsadex.join.minibay.personinfo.PersonInfoActivity;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.WheelView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The profile jobs: 我的, personal info, login password, bound phone, e-mail binding and real-name authentication. */
public class ProfileJobsTest extends AppTestBase {

	/**
	 * Phone numbers that are also the login names of the two seeded members; LN starts with an
	 * empty name and without real-name authentication.
	 */
	static final String ZW = "13800138001", LN = "13800138002";

	@Test
	public void personalInfoEditsAreSavedOnLeaving() {
		// The MainActivity is kept because openInfo taps its header again later to reopen the
		// details.
		MainActivity main = myTab(ZW, "zw123456");
		ActivityController<PersonInfoActivity> info = openInfo(main);
		String shown = screenText(info.get().getWindow().getDecorView());
		// All these values come from ZW's seeded record; each is checked on its own, so a failure
		// names the missing one.
		for (String s : new String[] {"张伟", "男", "1988-03-15", "已认证", ZW, "zhangwei@example.com"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		// Row tags are list positions: 1 name, 2 sex, 3 birthday, 4 authentication, 6 bound phone,
		// 8 login password.
		type(row(info.get(), 1), R.id.info_des, "张伟强");
		// A tap on the sex row flips the value in place, with no dialog.
		row(info.get(), 2).performClick();
		assertEquals("女", text(row(info.get(), 2)));
		// the harmless mistake: a date picked, then cancelled
		Dialog wheel = pickBirthday(info.get(), 1970, 1);
		click(wheel.getWindow().getDecorView(), R.id.dialog_cancel);
		assertEquals("1988-03-15", text(row(info.get(), 3)));
		// The month wheel is not touched, so the month in the expected 1990-07-10 is whatever the
		// dialog opens at.
		wheel = pickBirthday(info.get(), 1990, 10);
		click(wheel.getWindow().getDecorView(), R.id.dialog_ok);
		assertEquals("1990-07-10", text(row(info.get(), 3)));

		((ActionBar) info.get().findViewById(R.id.personinfo_actionbar)).getBackImage().performClick();
		assertTrue(info.get().isFinishing());
		info.pause().stop().destroy();
		// The save is asynchronous, so the test polls the server until the new name lands before
		// it reads the other fields.
		waitFor("member/modify", () -> "张伟强".equals(server.getMember(ZW).get("member_name").getAsString()));
		JsonObject m = server.getMember(ZW);
		assertEquals(2, m.get("sex").getAsInt());
		// The server stores the picked date with a midnight time appended.
		assertEquals("1990-07-10 00:00:00", m.get("birthday").getAsString());

		// A fresh PersonInfoActivity loads from the server, so these checks show that the saved
		// values come back.
		PersonInfoActivity again = openInfo(main).get();
		assertEquals("张伟强", text(row(again, 1)));
		assertEquals("女", text(row(again, 2)));
		assertEquals("1990-07-10", text(row(again, 3)));
	}

	@Test
	public void loginPasswordChange() {
		PersonInfoActivity info = openInfo(myTab(ZW, "zw123456")).get();
		row(info, 8).performClick();
		// The row tap only records an Intent, and follow builds the started screen from it.
		ModifyControlActivity modify = follow(info, ModifyControlActivity.class);
		type(modify, R.id.original_pwd, "zw000000");
		click(modify, R.id.next_step);
		// The toast is read right after the click, with no wait, so a wrong old password is
		// refused before any reply is awaited.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.original_pwd, "zw123456");
		click(modify, R.id.next_step);

		// Each entry holds a new password, its repeat and the toast expected: a mismatch, a repeat
		// of the old password, and a password under 6 characters.
		String[][] mistakes = {{"zw654321", "zw654322", "您两次输入的密码不一致"},
				{"zw123456", "zw123456", "您输入的密码跟原密码一致"}, {"zw654", "zw654", "密码为6位或6位以上"}};
		for (String[] m : mistakes) {
			type(modify, R.id.pwd_et, m[0]);
			type(modify, R.id.pwd_et2, m[1]);
			click(modify, R.id.submit_btn);
			assertEquals(m[2], ShadowToast.getTextOfLatestToast());
		}
		type(modify, R.id.pwd_et, "zw654321");
		type(modify, R.id.pwd_et2, "zw654321");
		click(modify, R.id.submit_btn);
		waitForToast("密码修改成功");
		assertTrue(modify.isFinishing());
		// The server keeps the password in the getMD5(…, 0) form, so the same helper computes the
		// expected value.
		assertEquals(OperationUtils.getMD5("zw654321", 0), server.getMember(ZW).get("pwd").getAsString());

		// Clearing the token makes loginAs produce a new one, and that can only come from the new
		// password.
		MiniBayDataManager.access_token = "";
		loginAs(ZW, "zw654321");
		assertTrue(MiniBayDataManager.access_token.length() > 0);
	}

	@Test
	public void boundPhoneChange() {
		PersonInfoActivity info = openInfo(myTab(LN, "ln123456")).get();
		row(info, 6).performClick();
		ModifyControlActivity modify = follow(info, ModifyControlActivity.class);
		// Any number other than the bound one is refused at once, before a code is requested.
		type(modify, R.id.original_tel, "13800138009");
		click(modify, R.id.request_vercode);
		assertEquals("请输入已经绑定的手机号", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.original_tel, LN);
		click(modify, R.id.request_vercode);
		waitForToast("验证码发送成功");
		type(modify, R.id.vercode, server.getCode(LN, 4));
		click(modify, R.id.next_step);

		// Step 3 is inflated only after the code check replies, so the test polls for its field.
		waitFor("step 3", () -> modify.findViewById(R.id.new_tel) != null);
		type(modify, R.id.new_tel, ZW);
		click(modify, R.id.request_vercode);
		// ZW's number is already registered, so it cannot become LN's bound phone.
		waitForToast("该手机号已经注册过");
		type(modify, R.id.new_tel, "13600136001");
		// Without the reset, waitForToast would match the 验证码发送成功 left over from step 2.
		ShadowToast.reset();
		click(modify, R.id.request_vercode);
		waitForToast("验证码发送成功");
		type(modify, R.id.vercode, server.getCode("13600136001", 4));
		click(modify, R.id.done);
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		// The member is now filed under the new number and keeps its member_id.
		assertNull(server.getMember(LN));
		assertEquals(10002, server.getMember("13600136001").get("member_id").getAsInt());

		MiniBayDataManager.access_token = "";
		loginAs("13600136001", "ln123456");
		assertTrue(MiniBayDataManager.access_token.length() > 0);
	}

	@Test
	public void emailBinding() {
		loginAs(LN, "ln123456");
		// Type 1 opens the e-mail binding screen directly, without going through the details list.
		Intent intent = new Intent(context(), ModifyControlActivity.class).putExtra("type", 1);
		ModifyControlActivity modify = start(ModifyControlActivity.class, intent);
		type(modify, R.id.email, "zhangwei@example.com");
		click(modify, R.id.request_code);
		waitForToast("该邮箱已经注册过");
		type(modify, R.id.email, "lina@example.com");
		click(modify, R.id.request_code);
		waitForToast("验证码发送成功");
		String code = server.getCode("lina@example.com", 1);
		// The server records the exact message text, which carries the code and a fixed signature.
		assertEquals("您的验证码是：" + code + "【MiniPay】", server.getLastSms());
		type(modify, R.id.vercode, code);
		click(modify, R.id.submit);
		waitFor("the screen to close", modify::isFinishing);
	}

	@Test
	public void realNameAuthentication() {
		MainActivity main = myTab(LN, "ln123456");
		// the wallet entry asks for authentication first
		walletRow(main).performClick();
		click(latestDialog().getWindow().getDecorView(), R.id.go_auth);
		// The dialog's go_auth starts the real-name screen (type 4) without the test following it.
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));

		PersonInfoActivity info = openInfo(main).get();
		assertEquals("立即认证", text(row(info, 4)));
		row(info, 4).performClick();
		ModifyControlActivity modify = follow(info, ModifyControlActivity.class);
		click(modify, R.id.submit);
		// With both fields empty, the name is checked first.
		assertEquals("请输入真实的姓名", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.real_name, "李娜");
		// The two ID numbers differ only in the last character; the app refuses the first and
		// accepts the second.
		type(modify, R.id.id_numeber, "110105199506010025");
		click(modify, R.id.submit);
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.id_numeber, "110105199506010024");
		click(modify, R.id.submit);
		waitForToast("认证成功");
		assertTrue(modify.isFinishing());
		JsonObject m = server.getMember(LN);
		assertEquals(1, m.get("authorized_flag").getAsInt());
		assertEquals("李娜", m.get("member_name").getAsString());
		assertEquals("110105199506010024", m.get("id_no").getAsString());

		// Once authorized, the wallet row opens MyWalletActivity directly, with no dialog.
		walletRow(main).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWalletActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * On a phone held sideways the list scrolls the name, sex and birthday rows off the screen; leaving then
	 * saves the sex changed before scrolling, and not the placeholder shown for an empty name.
	 */
	@Test
	@Config(qualifiers = "land")
	public void personalInfoLeftScrolledDown() {
		MainActivity main = myTab(LN, "ln123456");
		click(main, R.id.header_img);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The controller is kept so the test can destroy the screen without tapping back.
		ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class, next).setup();
		waitFor("the member's details", () -> row(info.get(), 1) != null);
		// An empty member name shows this placeholder rather than an empty row.
		assertEquals("匿名用户", text(row(info.get(), 1)));
		row(info.get(), 2).performClick();
		ListView lv = (ListView) info.get().findViewById(R.id.person_info_lv);
		// Selecting the last item scrolls rows 1 to 3 out of the laid-out children; idle lets the
		// layout run.
		lv.setSelection(lv.getCount() - 1);
		idle();
		// findViewWithTag only sees laid-out rows, so the birthday row reads as null once scrolled
		// away.
		assertNull(row(info.get(), 3));
		info.pause().stop().destroy();
		awaitRequests();
		// The placeholder must not be saved as the name, while sex keeps the value set by the tap
		// before scrolling.
		assertEquals("", server.getMember(LN).get("member_name").getAsString());
		assertEquals(1, server.getMember(LN).get("sex").getAsInt());
	}

	/** The backend fails the password change: the loading dialog closes and the failure shows. */
	@Test
	public void loginPasswordChangeFailureIsShown() {
		loginAs(ZW, "zw123456");
		ModifyControlActivity modify = start(ModifyControlActivity.class,
				new Intent(context(), ModifyControlActivity.class).putExtra("type", 2));
		type(modify, R.id.original_pwd, "zw123456");
		click(modify, R.id.next_step);
		type(modify, R.id.pwd_et, "zw654321");
		type(modify, R.id.pwd_et2, "zw654321");
		// Only modify_pwd is failed, and only after step 1 has passed, so the old-password check
		// is unaffected.
		server.failPath("/app/member/modify_pwd", 500);
		tapFails(modify.getWindow().getDecorView(), R.id.submit_btn);
		// On failure the screen stays open for another try.
		assertFalse(modify.isFinishing());
	}

	/** 我的 is left before the member's details, then before the points (failing), come in. */
	@Test
	public void myTabLeftBeforeTheRepliesArrive() {
		loginAs(LN, "ln123456");
		MainActivity main = start(MainActivity.class);
		// First round: only the member-details reply is held until 我的 has been left.
		server.holdPath("/app/member/query");
		leaveMyTab(main);
		// Second round: the details come back normally, while the points request is held and then
		// answered with 500.
		server.holdPath("/app/member/query_consumption");
		server.failPath("/app/member/query_consumption", 500);
		leaveMyTab(main);
	}

	/** Opens 我的 and goes back to 首页 at once; then the held replies come. */
	private static void leaveMyTab(MainActivity main) {
		// titlebar_textview4 opens 我的 and titlebar_textview1 goes back to 首页.
		click(main, R.id.titlebar_textview4);
		click(main, R.id.titlebar_textview1);
		server.release();
		awaitRequests();
		// 首页 still being selected shows that the late replies did not switch the tab.
		assertTrue(main.findViewById(R.id.titlebar_textview1).isSelected());
	}

	/** The code screen is left (back to step 1) before the code is sent, and its countdown goes on no more. */
	@Test
	public void emailCodeScreenLeftDuringCountdown() {
		ActivityController<ModifyControlActivity> c = modifyScreen(LN, "ln123456", 1);
		type(c.get(), R.id.email, "lina@example.com");
		// Step 2, with get_again, appears before the held code request is answered.
		server.holdPath("/app/request_verify_code");
		click(c.get(), R.id.request_code);
		waitFor("step 2", () -> c.get().findViewById(R.id.get_again) != null);
		c.get().onBackPressed();
		idle();
		server.release();
		awaitRequests();
		// Two seconds of looper time would let a still-running countdown tick; the e-mail field
		// showing step 1's value means the screen stayed there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("lina@example.com", text(c.get(), R.id.email));
	}

	/** Both code screens of the phone change count down to 重新获取 after a pause. */
	@Test
	public void boundPhoneCountdownGoesOnAfterPause() {
		ActivityController<ModifyControlActivity> c = modifyScreen(LN, "ln123456", 3);
		type(c.get(), R.id.original_tel, LN);
		click(c.get(), R.id.request_vercode);
		waitForToast("验证码发送成功");
		// The countdown check runs once here for the old number's code and again below for the new
		// number's code.
		countdownEndsAfterPause(c);
		type(c.get(), R.id.vercode, server.getCode(LN, 4));
		click(c.get(), R.id.next_step);
		waitFor("step 3", () -> c.get().findViewById(R.id.new_tel) != null);
		type(c.get(), R.id.new_tel, "13600136001");
		// The reset again keeps the first 验证码发送成功 from satisfying the wait.
		ShadowToast.reset();
		click(c.get(), R.id.request_vercode);
		waitForToast("验证码发送成功");
		countdownEndsAfterPause(c);
	}

	/**
	 * The phone change is left (back) before each reply comes: steps 2 and 4 before the code is sent and after a
	 * wrong code (0000) is submitted; step 3 by ← (the screen closes) before the new number's check.
	 */
	@Test
	public void boundPhoneStepsLeftBeforeTheRepliesArrive() {
		ActivityController<ModifyControlActivity> c = modifyScreen(LN, "ln123456", 3);
		type(c.get(), R.id.original_tel, LN);
		// next_step marks step 2, which shows before the code request is answered.
		leaveBeforeReply(c, "/app/request_verify_code", R.id.request_vercode, R.id.next_step);
		click(c.get(), R.id.request_vercode);
		type(c.get(), R.id.vercode, "0000");
		// The step-2 view already exists, so the wait returns at once and back leaves while the
		// wrong-code check is held.
		leaveBeforeReply(c, "/app/check_verify_code", R.id.next_step, R.id.next_step);
		click(c.get(), R.id.request_vercode);
		type(c.get(), R.id.vercode, server.getCode(LN, 4));
		click(c.get(), R.id.next_step);
		waitFor("step 3", () -> c.get().findViewById(R.id.new_tel) != null);
		type(c.get(), R.id.new_tel, "13600136001");
		// done marks step 4, reached before the new number's code request is answered.
		leaveBeforeReply(c, "/app/request_verify_code", R.id.request_vercode, R.id.done);
		click(c.get(), R.id.request_vercode);
		waitFor("step 4", () -> c.get().findViewById(R.id.done) != null);
		type(c.get(), R.id.vercode, "0000");
		leaveBeforeReply(c, "/app/check_verify_code", R.id.done, R.id.done);
		// The new number's registration check is held, and ← closes the whole screen before it
		// replies.
		server.holdPath("/app/check_register");
		click(c.get(), R.id.request_vercode);
		((ActionBar) c.get().findViewById(R.id.modify_actionbar)).getBackImage().performClick();
		// The screen is destroyed before release, so the check_register reply arrives with no
		// screen left.
		c.pause().stop().destroy();
		server.release();
		awaitRequests();
	}

	/** The e-mail check, the password change and its failure are left before their replies come. */
	@Test
	public void emailAndPasswordScreensLeftBeforeTheRepliesArrive() {
		ActivityController<ModifyControlActivity> c = modifyScreen(LN, "ln123456", 1);
		type(c.get(), R.id.email, "lina@example.com");
		// The view waited for is the same button, so back runs while the registration check is
		// held.
		leaveBeforeReply(c, "/app/check_register", R.id.request_code, R.id.request_code);
		// The variable now holds a new type-2 screen for ZW, replacing the e-mail screen.
		c = modifyScreen(ZW, "zw123456", 2);
		// the first change goes through (step 1 then takes the new password); the second fails
		for (String[] pwd : new String[][] {{"zw123456", "zw654321"}, {"zw654321", "zw123456"}}) {
			type(c.get(), R.id.original_pwd, pwd[0]);
			click(c.get(), R.id.next_step);
			type(c.get(), R.id.pwd_et, pwd[1]);
			type(c.get(), R.id.pwd_et2, pwd[1]);
			leaveBeforeReply(c, "/app/member/modify_pwd", R.id.submit_btn, R.id.submit_btn);
			// Set after the first pass, so only the second change, back to the old password, gets
			// a 500.
			server.failPath("/app/member/modify_pwd", 500);
		}
		// The stored hash still matches the first new password: the first change applied while the
		// screen was left, and the failed second one changed nothing.
		assertEquals(OperationUtils.getMD5("zw654321", 0), server.getMember(ZW).get("pwd").getAsString());
	}

	/** Taps the button with the replies to path held, waits for the view, backs out, then lets the replies come. */
	private static void leaveBeforeReply(ActivityController<ModifyControlActivity> c, String path, int button, int view) {
		// The hold must be in place before the click, or the reply could come before the screen is
		// left.
		server.holdPath(path);
		click(c.get(), button);
		waitFor("the view", () -> c.get().findViewById(view) != null);
		// Back is first given to an open loading dialog, so that the second back reaches the
		// activity.
		if (latestDialog() != null && latestDialog().isShowing()) {
			latestDialog().onBackPressed();
		}
		c.get().onBackPressed();
		// Back can finish the screen, on step 1 for example; only then is its lifecycle run to
		// destroy.
		if (c.get().isFinishing()) {
			c.pause().stop().destroy();
		}
		idle();
		// The replies are released only after leaving, and awaitRequests lets them be handled.
		server.release();
		awaitRequests();
	}

	/** Logs in and starts ModifyControlActivity for the type, keeping its controller. */
	private static ActivityController<ModifyControlActivity> modifyScreen(String phone, String password, int type) {
		loginAs(phone, password);
		Intent intent = new Intent(context(), ModifyControlActivity.class).putExtra("type", type);
		// setup runs create, start and resume, and idle then runs the work they posted.
		ActivityController<ModifyControlActivity> c = Robolectric.buildActivity(ModifyControlActivity.class, intent).setup();
		idle();
		return c;
	}

	/** Pauses and resumes the screen, then lets the 60 s countdown run out: 重新获取 may be tapped again. */
	private static void countdownEndsAfterPause(ActivityController<ModifyControlActivity> c) {
		c.pause().resume();
		// 61 seconds passes the 60-second countdown by one second, so the last tick has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TextView again = (TextView) c.get().findViewById(R.id.get_again);
		assertEquals("重新获取", again.getText().toString());
		assertTrue(again.isClickable());
	}

	/** Taps the 我的 header and starts PersonInfoActivity from the Intent, keeping its controller. */
	private static ActivityController<PersonInfoActivity> openInfo(MainActivity main) {
		click(main, R.id.header_img);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<PersonInfoActivity> c = Robolectric.buildActivity(PersonInfoActivity.class, next).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.person_info_lv);
		// Tag 8 is the last row the tests use, so its presence means the list has been filled with
		// the member's details.
		waitFor("the member's details", () -> lv.findViewWithTag(8) != null);
		return c;
	}

	private static View row(Activity a, int position) {
		// Tags are matched with equals, so the boxed int finds the row; a row not currently laid
		// out gives null.
		return a.findViewById(R.id.person_info_lv).findViewWithTag(position);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.info_des)).getText().toString();
	}

	/** Opens the birthday wheel dialog and scrolls the year wheel to the year, the day wheel to the day. */
	private static Dialog pickBirthday(PersonInfoActivity info, int year, int day) {
		row(info, 3).performClick();
		idle();
		Dialog d = latestDialog();
		scrollTo((WheelView) d.getWindow().findViewById(R.id.wheel_view_year),
				year - (Calendar.getInstance().get(Calendar.YEAR) - 100));
		// Days start at 1 on index 0, so day 10 is index 9.
		scrollTo((WheelView) d.getWindow().findViewById(R.id.wheel_view_day), day - 1);
		return d;
	}

	/** Scrolls a wheel as a finger does, until the row is in the middle. */
	private static void scrollTo(WheelView wheel, int index) {
		// The row height is read from the first item inside the wheel's first child, so the wheel
		// must already be laid out.
		int rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		// Scrolling by whole rows puts the wanted row at the selection point, and the assertion
		// confirms the wheel's own index.
		wheel.scrollTo(0, index * rowHeight);
		idle();
		assertEquals(index, wheel.getSeletedIndex());
	}

	private static View walletRow(MainActivity main) {
		ListView lv = (ListView) main.findViewById(R.id.my_info_lv);
		String wallet = main.getString(R.string.my_wallet);
		// Only laid-out children are searched, by their title text, so the wallet row must be
		// visible on 我的.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView title = (TextView) lv.getChildAt(i).findViewById(R.id.info_title);
			if (title != null && wallet.equals(title.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no " + wallet + " row");
	}
}
