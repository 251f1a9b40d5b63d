/*
 * Drives the account screens under Robolectric against the test backend held in server, whose
 * codes, members, SMS text and failures the tests read and set. Results are checked through
 * toasts, dialogs, stored preferences and the static session fields of MiniBayDataManager.
 * Inherited helpers start activities, follow started intents, click, type and wait on the main
 * looper. The private helpers here add toast waiting, raw taps, a built SMS broadcast and a direct
 * HTTP POST to the backend.
 */
package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.minibay.fragment.RegisterStep1Fragment;
import com.melsadex.join.minibay.fragment.RegisterStep2Fragment;
import com.melsadex.join.minibay.fragment.RegisterStep3Fragment;
import com.melsadex.join.minibay.personinfo.ModifyControlActivity;
import com.melsadex.join.minibay.personinfo.PersonInfoActivity;
import com.melsadex.join.minibay.utils.AESEncryptor;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.utils.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (auto-login, login, register, forgotten password, 我的, logout, SMS code, merchant prompt). */
public class AccountJobsTest extends AppTestBase {

	/**
	 * ZW and ZW_PW log in as member 10001 below. FREE has no member on the server, so it is used
	 * for registration and for the unknown-member case.
	 */
	private static final String ZW = "13800138001", ZW_PW = "zw123456";
	private static final String FREE = "13600136000";

	@Test
	public void laterRunLogsInWithTheSavedCredentials() {
		loginAs(ZW, ZW_PW);
		setUpBackend(); // a new process: the static session is gone, the preferences stay
		// Marks the app as already run, so the launch follows its auto-login path from the saved
		// username and password.
		SharedPreferencesHelper.putBoolean(context(), "isFirst", false);

		LaunchActivity launch = start(LaunchActivity.class);
		waitFor("auto-login", () -> !MiniBayDataManager.access_token.isEmpty());
		// Advances the main looper's clock by two seconds so LaunchActivity's delayed work runs
		// and it starts MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = follow(launch, MainActivity.class);
		// This view switches to the member tab, as the login-prompt test also shows.
		click(main, R.id.titlebar_textview4);
		waitFor("member shown", () -> text(main, R.id.my_count).equals(ZW) && text(main, R.id.my_integral).equals("65"));
		assertEquals("张伟", text(main, R.id.my_name));
	}

	@Test
	public void loginRefusesMistakesThenAsksForCaptchaThenLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		toastOn(login, R.id.login_btn, "请输入用户名");
		type(login, R.id.username, ZW);
		toastOn(login, R.id.login_btn, "请输入密码");
		// No dialog means both refusals were decided on the device, without a request.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // nothing sent: no loading dialog

		type(login, R.id.password, "wrong1");
		// Each of the five wrong passwords is refused with the captcha still hidden; only after
		// the fifth does the captcha appear.
		for (int i = 1; i <= 5; i++) {
			assertEquals(View.GONE, login.findViewById(R.id.enter_code).getVisibility());
			toastOn(login, R.id.login_btn, "密码错误");
		}
		waitFor("captcha", () -> login.findViewById(R.id.enter_code).getVisibility() == View.VISIBLE
				&& text(login, R.id.vercode).length() == 4);
		type(login, R.id.password, ZW_PW);
		type(login, R.id.code_et, "0000"); // the captcha never holds 0
		// An unchanged dialog count after the captcha refusal shows the captcha was checked
		// locally, with no loading dialog or request.
		int shown = ShadowDialog.getShownDialogs().size();
		toastOn(login, R.id.login_btn, "验证码错误");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// The lower-cased captcha is accepted, so the comparison ignores case.
		type(login, R.id.code_et, text(login, R.id.vercode).toLowerCase());
		click(login, R.id.login_btn);
		waitFor("login", login::isFinishing);
		assertFalse(MiniBayDataManager.access_token.isEmpty());
		assertEquals(10001, MiniBayDataManager.member_id);
		assertEquals("张伟", MiniBayDataManager.member_name);
		assertEquals(ZW, SharedPreferencesHelper.getString(login, "username", ""));
		// The saved password must not contain the plain text, yet must decrypt back to it.
		String saved = SharedPreferencesHelper.getString(login, "password", "");
		assertFalse(saved.contains(ZW_PW));
		assertEquals(ZW_PW, AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", saved));
	}

	@Test
	public void registerInThreeSteps() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.actionbar_register);
		RegisterActivity reg = follow(login, RegisterActivity.class);

		click(reg, R.id.protocol);
		ServiceAgreementActivity terms = follow(reg, ServiceAgreementActivity.class);
		assertTrue(text(terms, R.id.service_text).startsWith("MiniBay服务协议"));

		// Ten digits, one short, fails the phone check before any request.
		type(reg, R.id.phone_et, "1360013600");
		toastOn(reg, R.id.request_vercode_btn, "请输入正确的手机号");
		type(reg, R.id.phone_et, ZW);
		toastOn(reg, R.id.request_vercode_btn, "该手机号已经注册过");
		type(reg, R.id.phone_et, FREE);
		toastOn(reg, R.id.request_vercode_btn, "验证码发送成功");
		assertTrue(step(reg) instanceof RegisterStep2Fragment);
		// The second argument is 1 for registration codes here and 2 in the forgotten-password
		// tests.
		String code = server.getCode(FREE, 1);
		assertNotNull(code);

		// tap rather than performClick, so a step indicator that is not clickable stays inert, as
		// the assertions require.
		tap(reg.findViewById(R.id.step_3)); // never forward
		assertTrue(step(reg) instanceof RegisterStep2Fragment);
		tap(reg.findViewById(R.id.step_1)); // but back
		assertTrue(step(reg) instanceof RegisterStep1Fragment);
		type(reg, R.id.phone_et, FREE);
		// A second code request so soon after the first is refused with the too-frequent toast.
		toastOn(reg, R.id.request_vercode_btn, "获取验证码太频繁，请稍后再获取");

		// Picks a code sure to differ from the real one.
		type(reg, R.id.code_et, code.equals("0000") ? "0001" : "0000");
		toastOn(reg, R.id.submit_btn, "验证码错误");
		type(reg, R.id.code_et, code);
		click(reg, R.id.submit_btn);
		waitFor("step 3", () -> step(reg) instanceof RegisterStep3Fragment);

		type(reg, R.id.pwd_et, "abc12345");
		type(reg, R.id.pwd_et2, "abc12346");
		toastOn(reg, R.id.done_btn, "您两次输入的密码不一致");
		type(reg, R.id.pwd_et, "abc12");
		type(reg, R.id.pwd_et2, "abc12");
		toastOn(reg, R.id.done_btn, "密码为6位或6位以上");
		type(reg, R.id.pwd_et, "abc12345");
		type(reg, R.id.pwd_et2, "abc12345");
		toastOn(reg, R.id.done_btn, "注册成功");
		waitFor("login after register", () -> !MiniBayDataManager.access_token.isEmpty());
		// Lets delayed work after the register-then-login run finish, so the activity has
		// finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(reg.isFinishing());
		assertEquals(server.getMember(FREE).get("member_id").getAsInt(), MiniBayDataManager.member_id);
		// The server stores getMD5 of the new password with 0 as the second argument, not the
		// plain text.
		assertEquals(OperationUtils.getMD5("abc12345", 0), server.getMember(FREE).get("pwd").getAsString());
	}

	@Test
	public void forgottenPasswordIsReset() {
		String phone = "13800138002";
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget_pwd_tv);
		ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
		type(forget, R.id.phone_et, FREE);
		// FREE has no member, so the reset is refused with the member-not-found toast.
		toastOn(forget, R.id.request_vercode_btn, "会员不存在");
		type(forget, R.id.phone_et, phone);
		toastOn(forget, R.id.request_vercode_btn, "验证码发送成功");
		type(forget, R.id.code_et, server.getCode(phone, 2));
		click(forget, R.id.submit_btn);
		// The third step is reached once its password field exists in the hierarchy.
		waitFor("step 3", () -> forget.findViewById(R.id.pwd_et) != null);
		type(forget, R.id.pwd_et, "new654321");
		type(forget, R.id.pwd_et2, "new654321");
		toastOn(forget, R.id.done_btn, "重置密码成功");
		assertTrue(forget.isFinishing());
		assertEquals(OperationUtils.getMD5("new654321", 0), server.getMember(phone).get("pwd").getAsString());

		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.username, phone);
		// After the reset, the member's previous password is refused.
		type(again, R.id.password, "ln123456");
		toastOn(again, R.id.login_btn, "密码错误");
		loginAs(phone, "new654321");
		assertEquals(10002, MiniBayDataManager.member_id);
	}

	@Test
	public void registerThatFailsOnTheWayClosesTheLoadingDialog() {
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.phone_et, FREE);
		toastOn(reg, R.id.request_vercode_btn, "验证码发送成功");
		type(reg, R.id.code_et, server.getCode(FREE, 1));
		click(reg, R.id.submit_btn);
		waitFor("step 3", () -> step(reg) instanceof RegisterStep3Fragment);
		type(reg, R.id.pwd_et, "abc12345");
		type(reg, R.id.pwd_et2, "abc12345");
		// From here on the register request answers with HTTP 500, although the earlier steps
		// succeeded.
		server.failPath("/app/register", 500);
		tapFails(reg.getWindow().getDecorView(), R.id.done_btn);
	}

	@Test
	public void forgottenPasswordCodeStepKeepsOneCountdownAndMayBeLeftBeforeTheCheck() {
		String phone = "13800138002";
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		type(forget, R.id.phone_et, phone);
		toastOn(forget, R.id.request_vercode_btn, "验证码发送成功");
		String again = forget.getString(R.string.get_vercode_again);
		// The countdown starts at 59.
		assertEquals(again + "(59)", text(forget, R.id.get_again));
		// Another tap during the countdown must not restart it. After 10.5 s the label reads 49,
		// ten ticks later.
		tap(forget.findViewById(R.id.get_again)); // while the countdown runs
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals(again + "(49)", text(forget, R.id.get_again));

		// Keeps the code-check request unanswered, so the loading dialog is still up when back is
		// pressed.
		server.holdPath("/app/check_verify_code");
		type(forget, R.id.code_et, server.getCode(phone, 2).equals("0000") ? "0001" : "0000");
		click(forget, R.id.submit_btn);
		latestDialog().onBackPressed(); // back closes the loading dialog, then leaves the step
		forget.onBackPressed();
		idle();
		// The held reply arrives after the user has left the step; the phone field must still be
		// shown, so it did not move the flow on.
		server.release();
		awaitRequests();
		assertNotNull(forget.findViewById(R.id.phone_et));
	}

	@Test
	public void myTabShowsTheLoginPromptOrTheMember() {
		// Built through a controller so the test can pause and resume MainActivity later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		MainActivity main = controller.get();
		click(main, R.id.titlebar_textview4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.not_login_note).getVisibility());
		assertTrue(screenText(main.getWindow().getDecorView()).contains("立即登录"));
		ListView list = (ListView) main.findViewById(R.id.my_info_lv);
		// List child 1 is the wallet entry, per its title.
		TextView wallet = (TextView) list.getChildAt(1).findViewById(R.id.info_title);
		assertEquals(main.getString(R.string.my_wallet), wallet.getText().toString());
		// While logged out, every one of these entries must lead to LoginActivity.
		for (View entry : new View[] {main.findViewById(R.id.header_img), main.findViewById(R.id.go),
				main.findViewById(R.id.my_integral_ll), list.getChildAt(1)}) {
			entry.performClick();
			idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		}

		click(main, R.id.login_now);
		// Pausing and then resuming after the login lets MainActivity refresh the member on
		// resume.
		controller.pause();
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.username, ZW);
		type(login, R.id.password, ZW_PW);
		click(login, R.id.login_btn);
		waitFor("login", login::isFinishing);
		controller.resume();
		waitFor("member shown", () -> text(main, R.id.my_count).equals(ZW) && text(main, R.id.my_integral).equals("65"));
		assertEquals("张伟", text(main, R.id.my_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_note).getVisibility());

		server.reset(); // the server forgets the token
		controller.pause().resume();
		// The refresh with a token the server no longer knows shows this toast, clears the session
		// and returns the tab to its logged-out look, with points 0.
		waitForToast("服务器认证失败");
		assertEquals("", MiniBayDataManager.access_token);
		assertEquals(View.VISIBLE, main.findViewById(R.id.not_login_note).getVisibility());
		assertEquals("0", text(main, R.id.my_integral));
	}

	@Test
	public void logoutEndsTheTokenAndTheAutoLogin() throws Exception {
		loginAs(ZW, ZW_PW);
		String token = MiniBayDataManager.access_token;
		assertEquals(ZW, SharedPreferencesHelper.getString(context(), "username", ""));
		MainActivity main = start(MainActivity.class);
		click(main, R.id.titlebar_textview4);
		waitFor("member shown", () -> text(main, R.id.my_name).equals("张伟"));
		click(main, R.id.header_img);
		PersonInfoActivity info = follow(main, PersonInfoActivity.class);
		ListView list = (ListView) info.findViewById(R.id.person_info_lv);
		waitFor("person info", () -> list.getAdapter() != null);
		// Scrolls to the last entry so the exit button is laid out and can be clicked.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		click(info, R.id.exit_account);
		waitForToast("退出成功");
		assertTrue(info.isFinishing());
		assertEquals("", MiniBayDataManager.access_token);
		assertEquals("", SharedPreferencesHelper.getString(info, "username", ""));
		assertEquals("", SharedPreferencesHelper.getString(info, "password", ""));
		// Asks the server directly what it returns for the old token; the expected ret is 10022.
		assertEquals(10022, post("app/member/query", "accesstoken=" + token).getInt("ret"));

		SharedPreferencesHelper.putBoolean(context(), "isFirst", false);
		LaunchActivity launch = start(LaunchActivity.class);
		// With the saved credentials cleared, the launch reaches MainActivity without a session.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		follow(launch, MainActivity.class);
		assertEquals("", MiniBayDataManager.access_token);
	}

	@Test
	public void smsCodeFillsTheRegisterCodeField() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.phone_et, FREE);
		toastOn(reg, R.id.request_vercode_btn, "验证码发送成功");

		// An unrelated SMS with a four-digit number must not fill the code field.
		context().sendBroadcast(smsIntent("您的快递已到，请凭取件码1234取件"));
		idle();
		assertEquals("", text(reg, R.id.code_et));
		// The server's last SMS, which carries the registration code, must fill the field.
		context().sendBroadcast(smsIntent(server.getLastSms()));
		idle();
		assertEquals(server.getCode(FREE, 1), text(reg, R.id.code_et));
	}

	@Test
	public void merchantIsAskedToChangeTheLoginPassword() {
		loginAs("13900139001", "wq123456"); // a merchant who has changed it already
		MainActivity settled = start(MainActivity.class);
		// For a merchant who has already changed the password, there is either no dialog or none
		// showing.
		assertTrue(latestDialog() == null || !latestDialog().isShowing());
		settled.finish();

		loginAs("13900139002", "zm123456");
		MainActivity main = start(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.tip_modify_loginpwd), shadowOf(dialog).getMessage().toString());
		// The positive button opens ModifyControlActivity with the login-password type.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ModifyControlActivity modify = follow(main, ModifyControlActivity.class);
		assertEquals(ModifyControlActivity.INFO_MODIFY_LOGIN_PWD, modify.getIntent().getIntExtra("type", 0));
		assertTrue(screenText(modify.getWindow().getDecorView()).contains(main.getString(R.string.modify_pwd)));
	}

	/** Clicks the view and waits for the toast it brings, even when the same text was shown before. */
	private static void toastOn(Activity a, int id, String toast) {
		// Clears earlier toasts, so a toast with the same text from a previous step cannot satisfy
		// the wait.
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	private static Object step(FragmentActivity a) {
		// The fragment in the holder is the register step now shown.
		return a.getSupportFragmentManager().findFragmentById(R.id.register_fragment_holder);
	}

	/** A finger's tap: unlike performClick it does nothing on a view that is not clickable. */
	private static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		// Down and up at (1,1) with the same time; dispatched touches fire a click only on a
		// clickable view.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** The SMS_RECEIVED broadcast of one SMS-DELIVER PDU (3GPP, UCS-2) from a short number. */
	private static Intent smsIntent(String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String from = "1069000";
		pdu.write(new byte[] {0x00, 0x04, (byte) from.length(), (byte) 0x81});
		// Digits are packed two per byte, low nibble first, with F padding an odd count. Example:
		// "1069000" gives 0x01, 0x96, 0x00, 0xF0.
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(new byte[] {0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23});
		// Two bytes per character in big-endian UTF-16.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// write(int) keeps only the low 8 bits, so the byte count must fit in one byte.
		pdu.write(text.length);
		pdu.write(text);
		Bundle extras = new Bundle();
		// The PDUs go under "pdus" as an array of byte arrays, with the format beside them.
		extras.putSerializable("pdus", new Object[] {pdu.toByteArray()});
		extras.putString("format", "3gpp");
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras);
	}

	/** A form POST straight to the stand-in, to see what it says of a token. */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		// Enabling output turns the request into a POST of the form body.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// The reply is read whole and parsed as one JSON object; try-with-resources closes the
		// stream.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
