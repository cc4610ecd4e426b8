/*
 * Tests of the cache screen on a phone with 8 GB free of 32 GB of data storage and chosen cache
 * sizes per package. Each test opens home, fills the package manager and opens the cache screen
 * from home. It then drives the screen's single button through scan, clean and the stop dialog,
 * reading the labels and the wheel's private fields. Two package manager shadows replace hidden
 * platform calls: one refuses the size query, the other records the clear request.
 */
package mbjd.ramm.storagecleaner.ui;

import static mbjd.ramm.storagecleaner.Screens.wheelField;
import static mbjd.ramm.storagecleaner.Screens.launcher;
import static mbjd.ramm.storagecleaner.Screens.next;
import static mbjd.ramm.storagecleaner.Screens.packageCaches;
import static mbjd.ramm.storagecleaner.Screens.settle;
import static mbjd.ramm.storagecleaner.Screens.waitFor;
import static mbjd.ramm.storagecleaner.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mbjd.ramm.storagecleaner.R;

@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {
	/**
	 * Blocks per gigabyte: 2^30 bytes divided by the shadow's block size, so 32 * GB_BLOCKS blocks
	 * make 32 GB.
	 */
	private static final int GB_BLOCKS = 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

	/**
	 * Registered before every test so the screen can read the storage totals of the data directory
	 * when it starts.
	 */
	@Before
	public void storage() {
		// 8 GB free of 32 GB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 32 * GB_BLOCKS, 8 * GB_BLOCKS,
				8 * GB_BLOCKS);
	}

	/** Home, as the launcher starts it, opens the cache screen on a phone with these caches. */
	private static Activity open(String[] names, long[] sizes) throws Exception {
		Activity home = launcher().get();
		// Filled after launch but before the cache screen opens, so the sizes are in place when
		// that screen starts.
		packageCaches(names, sizes);
		withText(home.getWindow().getDecorView(), "Cache").performClick();
		return next(home, CacheActivity.class);
	}

	private static String text(Activity cache, int id) {
		return ((TextView) cache.findViewById(id)).getText().toString();
	}

	private static boolean spinning(Activity cache) {
		// The wheel has no getter for its spinning state, so the field is read by reflection.
		return (Boolean) wheelField(cache.findViewById(R.id.radial_view), "isSpinning");
	}

	@Test
	public void opensWithFreeAndTotalStorageOnTheWheel() throws Exception {
		Activity cache = open(new String[0], new long[0]);

		assertEquals("Free: 8GB / 32GB", text(cache, R.id.tvRomInfo));
		View wheel = cache.findViewById(R.id.radial_view);
		// 8 of 32 GB free is 25%, which setCurrentValue turns into 25*360/100 = 90 degrees.
		assertEquals("25%", wheelField(wheel, "text"));
		assertEquals(90, wheelField(wheel, "progress"));
	}

	@Test
	public void scanShowsTheRunningTotalThenOffersToCleanIt() throws Exception {
		// Caches of 1 MB and 0.5 MB, so the running total is expected to show 1MB before it ends
		// at 1.5MB.
		Activity cache = open(new String[] { "com.example.one", "com.example.two" },
				new long[] { 1024 * 1024, 512 * 1024 });

		cache.findViewById(R.id.btn_clean).performClick();
		assertEquals("Cancel", text(cache, R.id.btn_clean));
		List<String> statuses = new ArrayList<String>();
		long end = System.currentTimeMillis() + 10000;
		while (spinning(cache) && System.currentTimeMillis() < end) {
			// Tasks run one at a time so that each intermediate status can be recorded. The thread
			// sleeps only when nothing is queued, giving the scan's background work time to post
			// more. The loop stops after 10 s even if the wheel still spins.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (!statuses.contains(text(cache, R.id.tvStatus))) {
				statuses.add(text(cache, R.id.tvStatus));
			}
		}

		assertTrue(statuses.toString(), statuses.contains("Junk found 1MB"));
		assertEquals("Junk found 1.5MB", text(cache, R.id.tvStatus));
		assertEquals("Clean 1.5MB", text(cache, R.id.btn_clean));
		assertFalse(spinning(cache));
	}

	@Test
	public void scanOfAPhoneWithNoCacheSaysItIsClean() throws Exception {
		Activity cache = open(new String[0], new long[0]);

		cache.findViewById(R.id.btn_clean).performClick();
		waitFor(() -> !spinning(cache));

		// Trimmed, so that only the words are compared.
		assertEquals("Phone is clean", text(cache, R.id.tvStatus).trim());
		assertEquals("Scan", text(cache, R.id.btn_clean));
		assertFalse(spinning(cache));
	}

	/** Refuses the hidden size call, as current SDKs do for apps that target them. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class SizeRefusingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Throws for every package, so the scan has to cope with a refused size query and still
		 * end.
		 */
		@Implementation
		protected void getPackageSizeInfoAsUser(String packageName, int userId,
				IPackageStatsObserver observer) {
			throw new UnsupportedOperationException();
		}
	}

	@Test
	@Config(shadows = SizeRefusingPackageManager.class)
	public void scanEndsWhenTheSizeCallIsRefused() throws Exception {
		Activity cache = open(new String[] { "com.example.one" }, new long[] { 1024 * 1024 });

		cache.findViewById(R.id.btn_clean).performClick();
		// waitFor fails the test if the wheel still spins after 30 s, so a scan that stalls on the
		// refusal fails here.
		waitFor(() -> !spinning(cache));

		assertEquals("Scan", text(cache, R.id.btn_clean));
	}

	/** Records the clear call, which the default shadow ignores. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ClearRecordingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Static because Robolectric creates the shadow instance itself; the value carries over
		 * between tests.
		 */
		static long storageAskedFor;

		@Implementation
		protected void freeStorageAndNotify(String volumeUuid, long size, IPackageDataObserver observer) {
			storageAskedFor = size;
		}
	}

	@Test
	@Config(shadows = ClearRecordingPackageManager.class)
	public void cleanClearsTheCachesAndGoesBackToScan() throws Exception {
		// Reset so that a value left by an earlier test can't satisfy the check.
		ClearRecordingPackageManager.storageAskedFor = 0;
		Activity cache = open(new String[] { "com.example.one" }, new long[] { 3 * 1024 * 1024 });
		cache.findViewById(R.id.btn_clean).performClick();
		// Waits until the scan has ended and the button offers to clean the size it found.
		waitFor(() -> text(cache, R.id.btn_clean).startsWith("Clean"));

		cache.findViewById(R.id.btn_clean).performClick();

		// Cleaning is expected to ask the package manager to free Long.MAX_VALUE bytes and to
		// toast the 3 MB the scan found.
		assertEquals(Long.MAX_VALUE, ClearRecordingPackageManager.storageAskedFor);
		assertEquals("Space recovered: 3MB", ShadowToast.getTextOfLatestToast());
		assertEquals("Free", text(cache, R.id.tvStatus));
		assertEquals("Scan", text(cache, R.id.btn_clean));
	}

	@Test
	public void pressingTheButtonWhileScanningAsksToContinueOrStop() throws Exception {
		Activity cache = open(new String[] { "com.example.one" }, new long[] { 1024 * 1024 });
		View button = cache.findViewById(R.id.btn_clean);
		button.performClick();

		// A second click during the scan must ask first; OK continues and leaves the wheel
		// spinning.
		button.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Stop scanning?", ((TextView) ask.findViewById(R.id.lbl_rateus_title)).getText());
		ask.findViewById(R.id.btn_alertrate_ok).performClick();
		assertFalse(ask.isShowing());
		assertTrue(spinning(cache));

		button.performClick();
		ask = ShadowDialog.getLatestDialog();
		assertEquals("Stop", ((TextView) ask.findViewById(R.id.btn_alertrate_cancel)).getText());
		ask.findViewById(R.id.btn_alertrate_cancel).performClick();
		// Stop ends the scan; settle runs what the app posts in the next 200 ms before the reset
		// labels are checked.
		settle();
		assertFalse(spinning(cache));
		assertEquals("Scan", text(cache, R.id.btn_clean));
		assertEquals("Free", text(cache, R.id.tvStatus));
	}
}
