/*
 * Runs LaunchActivity on a first start and on a later one, then follows the activities it starts.
 * On the first run it sets the isFirst preference to false, finishes at once and leads through
 * BootPageActivity to MainActivity, whose title bar tabs then swap the fragment in
 * fragment_holder. On a later run, with isFirst already false, it waits on the main looper before
 * it starts MainActivity.
 */
package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.melsadex.join.minibay.fragment.CardBarFragment;
import com.melsadex.join.minibay.fragment.HomePageFragment;
import com.melsadex.join.minibay.fragment.MyInfoFragment;
import com.melsadex.join.minibay.fragment.NearbyFragment;
import com.melsadex.join.minibay.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The start: LaunchActivity as Android starts it, the guide on the first run, then MainActivity and its tabs. */
public class LaunchStartTest extends AppTestBase {

	@Test
	public void firstRunShowsTheGuideThenMain() {
		LaunchActivity launch = start(LaunchActivity.class);
		// Prints each screen's text to the test output, so a run shows what was rendered.
		System.out.println("== LaunchActivity ==\n" + screenText(launch.getWindow().getDecorView()));
		assertTrue(launch.isFinishing());
		// The read uses a default of true, so a false result shows the preference was written, not
		// just missing.
		assertFalse(SharedPreferencesHelper.getBoolean(launch, "isFirst", true));

		BootPageActivity boot = follow(launch, BootPageActivity.class);
		System.out.println("== BootPageActivity ==\n" + screenText(boot.getWindow().getDecorView()));
		click(boot, R.id.boot_start);
		assertTrue(boot.isFinishing());

		MainActivity main = follow(boot, MainActivity.class);
		String shown = screenText(main.getWindow().getDecorView());
		System.out.println("== MainActivity ==\n" + shown);
		assertTrue(shown.contains(main.getString(R.string.homepage)));
		assertTrue(shown.contains(main.getString(R.string.myinfo)));
		// MainActivity opens on the home fragment; each title bar tab below replaces it and
		// becomes selected, while the first tab loses its selection.
		assertTrue(current(main) instanceof HomePageFragment);

		click(main, R.id.titlebar_textview2);
		assertTrue(current(main) instanceof NearbyFragment);
		assertTrue(main.findViewById(R.id.titlebar_textview2).isSelected());
		click(main, R.id.titlebar_textview3);
		assertTrue(current(main) instanceof CardBarFragment);
		click(main, R.id.titlebar_textview4);
		assertTrue(current(main) instanceof MyInfoFragment);
		assertFalse(main.findViewById(R.id.titlebar_textview1).isSelected());
	}

	@Test
	public void laterRunOpensMainAfterTheDelay() {
		SharedPreferencesHelper.putBoolean(context(), "isFirst", false);
		LaunchActivity launch = start(LaunchActivity.class);
		assertFalse(launch.isFinishing());
		// Before the delay nothing has been started and the launch screen stays open.
		assertNull(shadowOf(launch).getNextStartedActivity());

		// Advancing the paused main looper by 2000 ms runs the messages due within that time,
		// which here start MainActivity and finish the launch screen.
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(launch.isFinishing());
		MainActivity main = follow(launch, MainActivity.class);
		assertEquals(HomePageFragment.class, current(main).getClass());
	}

	static Fragment current(MainActivity main) {
		// The fragment currently in fragment_holder, or null when none is attached.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
	}
}
