package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.minibay.fragment.CardBarFragment;
import com.melsadex.join.minibay.personinfo.RecommendActivity;
import com.melsadex.join.minibay.personinfo.SettingActivity;
import com.melsadex.join.minibay.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The browsing screens (home, nearby, card bar, my-tab lists, settings, location), the update check and leaving the app. */
public class BrowseJobsTest extends AppTestBase {

	@Test
	public void homePageFlipsPostersAndOpensItsEntries() {
		MainActivity main = start(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		CirclePageIndicator dots = (CirclePageIndicator) main.findViewById(R.id.indicator);
		assertEquals(1, pager.getCurrentItem()); // the first flip comes right after the start
		assertEquals(1, litDot(dots));
		for (int page = 2; page <= 4; page++) { // then one every 5 s
			ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page % 4, litDot(dots)); // four posters: the fifth page lights the first dot again
		}

		ListView list = (ListView) main.findViewById(R.id.homepage_lv);
		ViewGroup subjects = (ViewGroup) row(list, 1);
		assertEquals(main.getString(R.string.recharge), ((TextView) subjects.getChildAt(0).findViewById(R.id.text)).getText());
		opens(main, subjects.getChildAt(0), LoginActivity.class); // logged out: recharge asks to log in
		opens(main, subjects.getChildAt(1), RegisterActivity.class);
		opens(main, subjects.getChildAt(2), LoginActivity.class);
		int[] imageRows = { 3, 4, 7, 9 }; // recommendations (two rows), 本地优惠, 积分兑换
		for (int r : imageRows) {
			ViewGroup cells = (ViewGroup) row(list, r);
			for (int i = 0; i < cells.getChildCount(); i++) {
				opens(main, cells.getChildAt(i), DetailActivity.class);
			}
		}
		assertEquals(main.getString(R.string.integral_exchange), text(row(list, 8), R.id.title));

		((ViewGroup) row(list, 3)).getChildAt(0).performClick();
		DetailActivity detail = follow(main, DetailActivity.class);
		showsTips(detail.findViewById(R.id.buy));
		showsTips(main.findViewById(R.id.actionbar_location));

		((ViewGroup) row(list, 1)).getChildAt(3).performClick(); // 卡吧
		idle();
		assertTrue(LaunchStartTest.current(main) instanceof CardBarFragment);
		assertTrue(main.findViewById(R.id.titlebar_textview3).isSelected());
		assertFalse(main.findViewById(R.id.titlebar_textview1).isSelected());
	}

	@Test
	public void postersKeepFlippingAfterLeavingAndAfterAScrollOverThem() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		controller.pause().resume(); // the user leaves the home screen and comes back
		flipsEveryFiveSeconds(pager, 2);
		drag(pager, 100); // a vertical scroll that starts on the posters: the list takes the gesture
		flipsEveryFiveSeconds(pager, 4);
	}

	/** The pager turns to page from and then from + 1, one page each 5 s (one flip chain only). */
	private static void flipsEveryFiveSeconds(ViewPager pager, int from) {
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals(from, pager.getCurrentItem());
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals(from + 1, pager.getCurrentItem());
	}

	@Test
	public void nearbyTabShowsAPagePerKind() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.titlebar_textview2);
		tabsTurnPages(main, R.array.nearby_kinds);
		showsTips(main.findViewById(R.id.nearby_location));
		showsTips(main.findViewById(R.id.nearby_search_img));
		View all = main.findViewById(R.id.all_busi_tv);
		View discount = main.findViewById(R.id.dis_busi_tv);
		assertTrue(all.isSelected());
		discount.performClick();
		assertTrue(discount.isSelected());
		assertFalse(all.isSelected());
		all.performClick();
		assertTrue(all.isSelected());
		assertFalse(discount.isSelected());
	}

	@Test
	public void cardBarTabShowsAPagePerTitle() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.titlebar_textview3);
		tabsTurnPages(main, R.array.cardbar_titles);
		showsTips(main.findViewById(R.id.cardbar_search_img));
	}

	@Test
	public void recommendedSellersListShows() {
		MainActivity main = start(MainActivity.class);
		RecommendActivity rec = follow(myEntry(main, R.string.rec_seller), RecommendActivity.class);
		assertEquals(rec.getString(R.string.rec_seller), text(rec.findViewById(R.id.myinfo_rec_actionbar), R.id.actionbar_title));
		ListView list = (ListView) rec.findViewById(R.id.my_info_rec_lv);
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(list.getChildCount() > 0);
	}

	@Test
	public void settingsShowTheVersionAndAboutUs() {
		MainActivity main = start(MainActivity.class);
		SettingActivity settings = follow(myEntry(main, R.string.my_setting), SettingActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.set_list);
		View version = list.getChildAt(1);
		assertEquals("版本号", text(version, R.id.list_item_center_text));
		assertEquals("1.0.0", text(version, R.id.list_item_set_notify));
		View about = list.getChildAt(2);
		assertEquals("关于我们", text(about, R.id.list_item_center_text));
		tap(about); // the row's own listener takes the tap; the list's onitemclick only gets rows without one
		AboutMinibayActivity aboutUs = follow(settings, AboutMinibayActivity.class);
		String shown = text(aboutUs, R.id.service_text);
		assertTrue(shown, shown.startsWith("MiniBay是一款面向本地生活的会员与预付卡服务应用。"));
		assertEquals(aboutUs.getString(R.string.about_us), text(aboutUs.findViewById(R.id.service_bar), R.id.actionbar_title));
	}

	@Test
	public void locationShowsTheCurrentCityAndTheCities() {
		Intent intent = new Intent(context(), LocationActivity.class).putExtra("current_city", "深圳");
		LocationActivity location = start(LocationActivity.class, intent);
		assertEquals("当前城市 - 深圳", text(location.findViewById(R.id.location_actionbar), R.id.actionbar_title));
		ListView cities = (ListView) location.findViewById(R.id.location_cities_lv);
		assertEquals(12, cities.getAdapter().getCount());
		assertEquals("北京", text(cities.getChildAt(0), R.id.city_name));
		View bar = location.findViewById(R.id.alphabet_scrollbar);
		assertTrue(bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0);
	}

	@Test
	public void updateCheckTellsOfANewerVersionOnly() {
		start(MainActivity.class); // the stand-in answers the installed version 1
		awaitRequests();
		assertNull(latestDialog());

		server.setVersionCode(2);
		start(MainActivity.class);
		waitFor("update dialog", () -> latestDialog() != null);
		assertEquals("发现新版本 2.0.0", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity main = start(MainActivity.class);
		main.onBackPressed();
		idle();
		assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	// ---- helpers

	/** Scrolls the list to the row at that adapter position and returns the row shown. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void opens(Activity from, View v, Class<?> expected) {
		assertTrue(v.performClick());
		idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
	}

	/** Clicks the view and checks that the "not open yet" tips dialog shows, then closes it. */
	private static void showsTips(View v) {
		Dialog before = latestDialog();
		v.performClick();
		idle();
		Dialog d = latestDialog();
		assertNotSame(before, d);
		assertTrue(d.isShowing());
		assertEquals(v.getContext().getString(R.string.tips), shadowOf((AlertDialog) d).getMessage().toString());
		d.dismiss();
		idle();
	}

	/** One tab per title, each tap turns to its page, and every page is a list of rows. */
	private static void tabsTurnPages(MainActivity main, int titlesId) {
		String[] titles = main.getResources().getStringArray(titlesId);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.head_title_indicator)).getChildAt(0);
		ViewPager pager = (ViewPager) main.findViewById(R.id.head_pager);
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = titles.length - 1; i >= 0; i--) { // from the last, as the first page shows already
			TextView tab = (TextView) tabs.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			tab.performClick();
			idle();
			assertEquals(i, pager.getCurrentItem());
			assertTrue(tab.isSelected());
			assertTrue(pager.getChildCount() > 0);
			for (int c = 0; c < pager.getChildCount(); c++) {
				ListView page = (ListView) pager.getChildAt(c);
				assertTrue(page.getAdapter().getCount() > 0);
			}
		}
	}

	/** Opens the 我的 tab and clicks the row with that title; returns MainActivity, which starts the screen. */
	private static MainActivity myEntry(MainActivity main, int titleId) {
		click(main, R.id.titlebar_textview4);
		ListView list = (ListView) main.findViewById(R.id.my_info_lv);
		String title = main.getString(titleId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			TextView t = (TextView) r.findViewById(R.id.info_title);
			if (t != null && title.equals(t.getText().toString())) {
				r.performClick();
				idle();
				return main;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	/** A finger's tap on the middle of the view, through the window's touch dispatch. */
	private static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A finger that lands on the middle of the view and moves dy down before it lifts, through the window's touch dispatch. */
	private static void drag(View v, int dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/** The index of the dot the indicator draws filled white (the current poster). */
	private static int litDot(CirclePageIndicator dots) {
		final List<Integer> colors = new ArrayList<>();
		dots.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		assertEquals(4, colors.size());
		assertEquals(1, colors.stream().filter(c -> c == 0xFFFFFFFF).count());
		return colors.indexOf(0xFFFFFFFF);
	}
}
