package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The profile jobs: personal info, login password, bound phone, e-mail binding and real-name authentication. */
public class ProfileJobsTest extends AppTestBase {

	static final String ZW = "13800138001", LN = "13800138002";

	@Test
	public void personalInfoEditsAreSavedOnLeaving() {
		MainActivity main = myTab(ZW, "zw123456");
		ActivityController<PersonInfoActivity> info = openInfo(main);
		String shown = screenText(info.get().getWindow().getDecorView());
		for (String s : new String[] {"张伟", "男", "1988-03-15", "已认证", ZW, "zhangwei@example.com"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		type(row(info.get(), 1), R.id.info_des, "张伟强");
		row(info.get(), 2).performClick();
		assertEquals("女", text(row(info.get(), 2)));
		// the harmless mistake: a date picked, then cancelled
		Dialog wheel = pickBirthday(info.get(), 1970, 1);
		click(wheel.getWindow().getDecorView(), R.id.dialog_cancel);
		assertEquals("1988-03-15", text(row(info.get(), 3)));
		wheel = pickBirthday(info.get(), 1990, 10);
		click(wheel.getWindow().getDecorView(), R.id.dialog_ok);
		assertEquals("1990-07-10", text(row(info.get(), 3)));

		((ActionBar) info.get().findViewById(R.id.personinfo_actionbar)).getBackImage().performClick();
		assertTrue(info.get().isFinishing());
		info.pause().stop().destroy();
		waitFor("member/modify", () -> "张伟强".equals(server.getMember(ZW).get("member_name").getAsString()));
		JsonObject m = server.getMember(ZW);
		assertEquals(2, m.get("sex").getAsInt());
		assertEquals("1990-07-10 00:00:00", m.get("birthday").getAsString());

		PersonInfoActivity again = openInfo(main).get();
		assertEquals("张伟强", text(row(again, 1)));
		assertEquals("女", text(row(again, 2)));
		assertEquals("1990-07-10", text(row(again, 3)));
	}

	@Test
	public void loginPasswordChange() {
		PersonInfoActivity info = openInfo(myTab(ZW, "zw123456")).get();
		row(info, 8).performClick();
		ModifyControlActivity modify = follow(info, ModifyControlActivity.class);
		type(modify, R.id.original_pwd, "zw000000");
		click(modify, R.id.next_step);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.original_pwd, "zw123456");
		click(modify, R.id.next_step);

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
		assertEquals(OperationUtils.getMD5("zw654321", 0), server.getMember(ZW).get("pwd").getAsString());

		MiniBayDataManager.access_token = "";
		loginAs(ZW, "zw654321");
		assertTrue(MiniBayDataManager.access_token.length() > 0);
	}

	@Test
	public void boundPhoneChange() {
		PersonInfoActivity info = openInfo(myTab(LN, "ln123456")).get();
		row(info, 6).performClick();
		ModifyControlActivity modify = follow(info, ModifyControlActivity.class);
		type(modify, R.id.original_tel, "13800138009");
		click(modify, R.id.request_vercode);
		assertEquals("请输入已经绑定的手机号", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.original_tel, LN);
		click(modify, R.id.request_vercode);
		waitForToast("验证码发送成功");
		type(modify, R.id.vercode, server.getCode(LN, 4));
		click(modify, R.id.next_step);

		waitFor("step 3", () -> modify.findViewById(R.id.new_tel) != null);
		type(modify, R.id.new_tel, ZW);
		click(modify, R.id.request_vercode);
		waitForToast("该手机号已经注册过");
		type(modify, R.id.new_tel, "13600136001");
		ShadowToast.reset();
		click(modify, R.id.request_vercode);
		waitForToast("验证码发送成功");
		type(modify, R.id.vercode, server.getCode("13600136001", 4));
		click(modify, R.id.done);
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		assertNull(server.getMember(LN));
		assertEquals(10002, server.getMember("13600136001").get("member_id").getAsInt());

		MiniBayDataManager.access_token = "";
		loginAs("13600136001", "ln123456");
		assertTrue(MiniBayDataManager.access_token.length() > 0);
	}

	@Test
	public void emailBinding() {
		loginAs(LN, "ln123456");
		Intent intent = new Intent(context(), ModifyControlActivity.class).putExtra("type", 1);
		ModifyControlActivity modify = start(ModifyControlActivity.class, intent);
		type(modify, R.id.email, "zhangwei@example.com");
		click(modify, R.id.request_code);
		waitForToast("该邮箱已经注册过");
		type(modify, R.id.email, "lina@example.com");
		click(modify, R.id.request_code);
		waitForToast("验证码发送成功");
		String code = server.getCode("lina@example.com", 1);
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
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));

		PersonInfoActivity info = openInfo(main).get();
		assertEquals("立即认证", text(row(info, 4)));
		row(info, 4).performClick();
		ModifyControlActivity modify = follow(info, ModifyControlActivity.class);
		click(modify, R.id.submit);
		assertEquals("请输入真实的姓名", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.real_name, "李娜");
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

		walletRow(main).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWalletActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Taps the 我的 header and starts PersonInfoActivity from the Intent, keeping its controller. */
	private static ActivityController<PersonInfoActivity> openInfo(MainActivity main) {
		click(main, R.id.header_img);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<PersonInfoActivity> c = Robolectric.buildActivity(PersonInfoActivity.class, next).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.person_info_lv);
		waitFor("the member's details", () -> lv.findViewWithTag(8) != null);
		return c;
	}

	private static View row(Activity a, int position) {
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
		scrollTo((WheelView) d.getWindow().findViewById(R.id.wheel_view_day), day - 1);
		return d;
	}

	/** Scrolls a wheel as a finger does, until the row is in the middle. */
	private static void scrollTo(WheelView wheel, int index) {
		int rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		wheel.scrollTo(0, index * rowHeight);
		idle();
		assertEquals(index, wheel.getSeletedIndex());
	}

	private static View walletRow(MainActivity main) {
		ListView lv = (ListView) main.findViewById(R.id.my_info_lv);
		String wallet = main.getString(R.string.my_wallet);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView title = (TextView) lv.getChildAt(i).findViewById(R.id.info_title);
			if (title != null && wallet.equals(title.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no " + wallet + " row");
	}
}
