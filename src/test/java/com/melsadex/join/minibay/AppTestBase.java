package com.melsadex.join.minibay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import minibay.stub.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: one backend stand-in per test JVM, with minibay.server and
 * minibay.pay_server pointed at it, its state reloaded before each test, and the app's static
 * session cleared. Activities are started as Android starts them and the main looper is idled
 * while replies come in from the stand-in's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	static synchronized BackendServer server() {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("minibay.server", server.getBaseUrl());
			System.setProperty("minibay.pay_server", server.getBaseUrl());
		}
		return server;
	}

	@Before
	public void setUpBackend() {
		server().reset();
		MiniBayDataManager.access_token = "";
		MiniBayDataManager.password = "";
		MiniBayDataManager.cellphone = "";
		MiniBayDataManager.member_name = "";
		MiniBayDataManager.email = "";
		MiniBayDataManager.idno = "";
		MiniBayDataManager.member_id = 0;
		MiniBayDataManager.member_type = 0;
		MiniBayDataManager.authorized_flag = 0;
		MiniBayDataManager.first_login_flag = 1;
		MainActivity.isFirstLogin = false;
		// A device always names the top task; Robolectric answers an empty list until told.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context(), MainActivity.class);
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(context(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the given one asked for last, checking its class, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to be started, got " + next);
		}
		// A device parcels the Intent on its way to the system; so does this.
		Parcel parcel = Parcel.obtain();
		next.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		next = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return start(expected, next);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while the stand-in answers. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first visible TextView under root (depth first) whose text is exactly this, or null. */
	protected static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View hit = find(g.getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** Taps the view: the click goes to it or its nearest parent that listens for clicks; then idles. */
	protected static void clickView(View v) {
		assertNotNull(v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	/** Clicks the view that carries the visible text (or its nearest clickable parent). */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		clickView(v);
	}

	/** Clicks the view that carries the visible text on the activity's window. */
	protected static void clickText(Activity a, String text) {
		clickText(a.getWindow().getDecorView(), text);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether a loading dialog (a ProgressDialog) shows. */
	protected static boolean loading() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/** Taps the button while its request fails: the loading dialog closes and 访问失败 shows. */
	protected static void tapFails(View root, int button) {
		int toasts = ShadowToast.shownToastCount();
		click(root, button);
		waitFor("访问失败 without a loading dialog", () -> ShadowToast.shownToastCount() > toasts
				&& "访问失败".equals(ShadowToast.getTextOfLatestToast()) && !loading());
	}

	/** The texts a person sees on the screen, in layout order. */
	protected static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Logs in through LoginActivity, as a person does, and waits for the screen to close. */
	protected static void loginAs(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.login_btn);
		waitFor("login", login::isFinishing);
	}

	/** Logs in, starts MainActivity, opens the 我的 tab and waits for the member's name to show. */
	protected static MainActivity myTab(String phone, String password) {
		loginAs(phone, password);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.titlebar_textview4);
		waitFor("member/query", () -> text(main, R.id.my_name).length() > 0);
		return main;
	}

	/**
	 * Packages whose threads carry the app's requests: JSONApiHelper and AsyncHttpClient
	 * (cn.melsadex.android.net.*) and ServiceHelper (protocol a7) each start an anonymous
	 * Thread subclass per call, so the thread's class is named after them.
	 */
	private static final String[] REQUEST_THREAD_PACKAGES = {"cn.melsadex.android.net.", "com.melsadex.join.protocol.a7."};

	/** Waits until none of the app's request threads is alive and nothing is queued on the main looper, then idles it. */
	protected static void awaitRequests() {
		waitFor("requests", () -> Thread.getAllStackTraces().keySet().stream()
				.map(t -> t.getClass().getName())
				.noneMatch(name -> Arrays.stream(REQUEST_THREAD_PACKAGES).anyMatch(name::startsWith))
				&& shadowOf(Looper.getMainLooper()).isIdle());
		idle();
	}
}
