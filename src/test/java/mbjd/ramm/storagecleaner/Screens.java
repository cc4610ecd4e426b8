package mbjd.ramm.storagecleaner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mbjd.ramm.storagecleaner.wheel.ProgressWheel;

/** Starts the app's screens the way the program joins them, and waits on its threads. */
public class Screens {

	/** The activity that the manifest names MAIN / LAUNCHER, through create, start and resume. */
	public static ActivityController<? extends Activity> launcher() throws Exception {
		// Limited to this app's package so no other app's launcher entry can match.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		// info is null when the manifest has no such activity, and this line then throws.
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity from create through resume.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	/** The activity that `from` has just started, through create, start and resume. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// Takes the intent off the shadow's queue, so each started activity is returned only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** MemTotal of /proc/meminfo, in KB. */
	public static long totalRamKb() throws Exception {
		// The first line of the host's /proc/meminfo reads "MemTotal: <n> kB"; field 1 is the
		// number.
		return Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]);
	}

	public static void setAvailableRamKb(long kb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// MemoryInfo counts bytes, so KB is multiplied by 1024.
		info.availMem = kb * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	/** Gives every installed package, this app included, its cache size: 0 but for those named. */
	public static void packageCaches(String[] names, long[] sizes) {
		// Named packages are added first so that the loop below, over every installed package
		// including this app, gives each one stats.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (int i = 0; i < names.length; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = names[i];
			shadowOf(pm).addPackage(info);
		}
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			PackageStats stats = new PackageStats(info.packageName);
			// Unnamed packages keep cacheSize 0. A name given twice takes its last size.
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(info.packageName)) {
					stats.cacheSize = sizes[i];
				}
			}
			shadowOf(pm).addPackage(info, stats);
		}
	}

	public static void idle() {
		// Runs the main-looper tasks that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the app's threads post to the main looper in the next 200 ms. */
	public static void settle() throws InterruptedException {
		// Polls for 200 ms of wall time because the app's background threads post to the main
		// looper at real times. The last idle runs what arrived during the final sleep.
		long end = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(5);
		}
		idle();
	}

	/** Runs what the app's threads post to the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 s. The condition is checked on the test thread after each idle.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}

	/** A private field of the app's own wheels, which have no getters. */
	public static Object wheelField(Object owner, String name) {
		try {
			// Looked up on ProgressWheel, where the fields are declared, so it also reads them
			// from RadialProgressWidget instances.
			java.lang.reflect.Field field = ProgressWheel.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	/** The view under root that shows this text. */
	public static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the given text, ignoring case; the first match wins.
		// Returns null when nothing matches.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}
}
