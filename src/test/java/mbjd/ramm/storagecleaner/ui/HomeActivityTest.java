/*
 * Tests of the home screen's RAM line and wheel, the boost button, the buttons to the other
 * screens and the rate prompt on back. Available memory is faked through the activity manager
 * shadow as fractions of the real MemTotal from /proc/meminfo. Expected texts are built with the
 * same GB formatting the screen is expected to use. Timing checks run on the wall clock, with
 * waitFor feeding the main looper while the app's own delays pass.
 */
package mbjd.ramm.storagecleaner.ui;

import static mbjd.ramm.storagecleaner.Screens.wheelField;
import static mbjd.ramm.storagecleaner.Screens.idle;
import static mbjd.ramm.storagecleaner.Screens.launcher;
import static mbjd.ramm.storagecleaner.Screens.setAvailableRamKb;
import static mbjd.ramm.storagecleaner.Screens.totalRamKb;
import static mbjd.ramm.storagecleaner.Screens.waitFor;
import static mbjd.ramm.storagecleaner.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

import mbjd.ramm.storagecleaner.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static String gb(float kb) {
		// KB to GB with at most two decimals: 8,000,000 KB gives 7.63GB.
		return new DecimalFormat("#.##").format(kb / 1024 / 1024) + "GB";
	}

	private static String ramLine(Activity home) {
		return ((TextView) home.findViewById(R.id.tvRam)).getText().toString();
	}

	private static String wheel(Activity home) {
		// The wheel's label, read by reflection since it has no getter.
		return (String) wheelField(home.findViewById(R.id.radial_view), "text");
	}

	@Test
	public void startShowsFreeAndTotalRamFromMeminfo() throws Exception {
		long total = totalRamKb();
		// 50.5% of the total, truncated to whole KB; the wheel is expected to show 51%.
		long free = total * 505 / 1000;
		setAvailableRamKb(free);

		Activity home = launcher().get();

		assertTrue(home instanceof HomeActivity);
		assertEquals("Free: " + gb(free) + " / " + gb(total), ramLine(home));
		assertEquals("51%", wheel(home));
	}

	@Test
	public void boostCountsTheWheelUpThenToastsTheGainOrThatMemoryIsAlreadyGood() throws Exception {
		long total = totalRamKb();
		setAvailableRamKb(total * 205 / 1000);
		Activity home = launcher().get();
		Button boost = home.findViewById(R.id.btn_boost);

		boost.performClick();
		// Raised while the boost runs, from 20.5% to 40.5% free; the test expects the toast to
		// report a gain of 20 and the wheel to end at 41%.
		setAvailableRamKb(total * 405 / 1000);
		assertFalse(boost.isEnabled());
		Set<String> shown = new HashSet<String>();
		waitFor(() -> {
			shown.add(wheel(home));
			return boost.isEnabled();
		});
		// More than ten distinct labels means the wheel counted up in steps rather than jumping
		// straight to the end.
		assertTrue(shown.toString(), shown.size() > 10);
		assertEquals("Memory boosted: 20%", ShadowToast.getTextOfLatestToast());
		assertEquals("41%", wheel(home));
		Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		boost.performClick();
		waitFor(boost::isEnabled);
		// Memory has not changed since the last boost, so this run is expected to say memory is
		// already good instead of reporting a gain.
		assertEquals("Memory is already good", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ramLineFollowsMemoryTenSecondsAfterResumeThenEverySecondUntilPause() throws Exception {
		long total = totalRamKb();
		setAvailableRamKb(total / 4);
		ActivityController<? extends Activity> controller = launcher();
		Activity home = controller.get();
		long resumed = System.currentTimeMillis();
		String before = ramLine(home);

		setAvailableRamKb(total * 505 / 1000);
		waitFor(() -> !ramLine(home).equals(before));
		// resumed is taken after launcher's 200 ms settle, so a refresh 10 s after resume shows up
		// about 9.8 s later; 9500 ms leaves a margin.
		assertTrue(System.currentTimeMillis() - resumed >= 9500);
		assertEquals("Free: " + gb(total * 505 / 1000) + " / " + gb(total), ramLine(home));
		assertEquals("51%", wheel(home));

		setAvailableRamKb(total / 8);
		long changed = System.currentTimeMillis();
		waitFor(() -> ramLine(home).startsWith("Free: " + gb(total / 8)));
		// Later refreshes come about once a second; 2500 ms allows for the polling.
		assertTrue(System.currentTimeMillis() - changed < 2500);

		controller.pause();
		setAvailableRamKb(total / 3);
		// After pause, 2.5 s with no refresh shows that the periodic update has stopped.
		Thread.sleep(2500);
		idle();
		assertTrue(ramLine(home).startsWith("Free: " + gb(total / 8)));
	}

	@Test
	public void buttonsOpenTheCacheAndBatteryScreens() throws Exception {
		Activity home = launcher().get();

		withText(home.getWindow().getDecorView(), "Cache").performClick();
		assertEquals(CacheActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		withText(home.getWindow().getDecorView(), "Battery").performClick();
		assertEquals(BatteryActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static Dialog back(Activity home) {
		// Only a key-down is sent; the screen is expected to act on it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void backAsksToRateUntilTheAppIsRated() throws Exception {
		Activity home = launcher().get();
		Dialog rate = back(home);
		assertTrue(rate.isShowing());
		rate.findViewById(R.id.btn_alertrate_cancel).performClick();
		// Declining the rating finishes home.
		assertTrue(home.isFinishing());

		// A second start of the same app; the rating is asked for again because it was declined.
		home = launcher().get();
		rate = back(home);
		rate.findViewById(R.id.btn_alertrate_ok).performClick();
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=mbjd.ramm.storagecleaner", market.getDataString());
		assertFalse(rate.isShowing());
		assertFalse(home.isFinishing());

		// assertSame shows no new dialog was made: once the app is rated, back finishes home
		// without starting anything.
		assertSame(rate, back(home));
		assertTrue(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
