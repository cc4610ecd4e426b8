/*
 * Tests that each of the three screens keeps its banner visible and shows an interstitial dialog
 * only on the third run of its main button. Each test first sets up input that lets a run finish:
 * little free RAM for home, no caches for the cache screen, and a low battery level for the
 * battery screen.
 */
package mbjd.ramm.storagecleaner.ui;

import static mbjd.ramm.storagecleaner.Screens.launcher;
import static mbjd.ramm.storagecleaner.Screens.next;
import static mbjd.ramm.storagecleaner.Screens.packageCaches;
import static mbjd.ramm.storagecleaner.Screens.setAvailableRamKb;
import static mbjd.ramm.storagecleaner.Screens.totalRamKb;
import static mbjd.ramm.storagecleaner.Screens.waitFor;
import static mbjd.ramm.storagecleaner.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mbjd.ramm.storagecleaner.R;

/** While ads are on, each screen shows its banner and an interstitial after every third run. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/** Runs the screen's button three times; the interstitial must come after the third alone. */
	private static void thirdRunShowsTheInterstitial(Activity screen, int buttonId, String idleText)
			throws Exception {
		assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
		TextView button = screen.findViewById(buttonId);
		for (int run = 1; run <= 3; run++) {
			button.performClick();
			// A run counts as done once the button is enabled and shows its idle label again;
			// waitFor fails after 30 s.
			waitFor(() -> button.isEnabled() && button.getText().toString().equals(idleText));
			// The latest dialog stays recorded, so null after runs one and two means no dialog has
			// opened at all yet.
			Dialog latest = ShadowDialog.getLatestDialog();
			if (run < 3) {
				assertNull(latest);
			} else {
				assertTrue(latest.isShowing());
				assertEquals("Ad", ((TextView) withText(latest.getWindow().getDecorView(), "Ad")).getText());
			}
		}
	}

	@Test
	public void homeShowsTheInterstitialAfterTheThirdBoost() throws Exception {
		// A fiftieth of the total, 2% free, set before home reads memory at start.
		setAvailableRamKb(totalRamKb() / 50);
		Activity home = launcher().get();
		thirdRunShowsTheInterstitial(home, R.id.btn_boost, "Boost");
	}

	@Test
	public void cacheShowsTheInterstitialAfterTheThirdScan() throws Exception {
		Activity home = launcher().get();
		// Called after launch with no names, so every installed package reports a cache of 0.
		packageCaches(new String[0], new long[0]);
		withText(home.getWindow().getDecorView(), "Cache").performClick();
		thirdRunShowsTheInterstitial(next(home, CacheActivity.class), R.id.btn_clean, "Scan");
	}

	@Test
	public void batteryShowsTheInterstitialAfterTheThirdBoost() throws Exception {
		Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
		changed.putExtra(BatteryManager.EXTRA_LEVEL, 2);
		// The broadcast is sticky, so the battery screen receives level 2 when it registers later.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(changed);
		Activity home = launcher().get();
		withText(home.getWindow().getDecorView(), "Battery").performClick();
		thirdRunShowsTheInterstitial(next(home, BatteryActivity.class), R.id.btn_battery_boost,
				"Boost");
	}
}
