/*
 * Tests of the battery screen, fed through sticky ACTION_BATTERY_CHANGED broadcasts that set
 * level, temperature, voltage, health and technology. Each test sends one before opening the
 * screen from home, then reads the ring's progress and the value labels. While the screen is open,
 * the tests send more broadcasts to check that it follows them or, during a boost, keeps the level
 * it started from.
 */
package mbjd.ramm.storagecleaner.ui;

import static mbjd.ramm.storagecleaner.Screens.idle;
import static mbjd.ramm.storagecleaner.Screens.launcher;
import static mbjd.ramm.storagecleaner.Screens.next;
import static mbjd.ramm.storagecleaner.Screens.waitFor;
import static mbjd.ramm.storagecleaner.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mbjd.ramm.storagecleaner.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

	private static void battery(int level, int temperature, int health) {
		Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
		changed.putExtra(BatteryManager.EXTRA_LEVEL, level);
		changed.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		changed.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
		changed.putExtra(BatteryManager.EXTRA_HEALTH, health);
		changed.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		// Because the broadcast is sticky, a receiver registered after this call still gets the
		// last intent; idle delivers it to receivers that are already registered.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(changed);
		idle();
	}

	private static Activity open() throws Exception {
		Activity home = launcher().get();
		withText(home.getWindow().getDecorView(), "Battery").performClick();
		return next(home, BatteryActivity.class);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int ring(Activity screen) {
		// The ring is a library view with a progress getter, so no reflection is needed here.
		return ((CircleProgress) screen.findViewById(R.id.radial_view)).getProgress();
	}

	@Test
	public void showsTheValuesOfTheBatteryBroadcast() throws Exception {
		battery(80, 305, BatteryManager.BATTERY_HEALTH_GOOD);
		Activity screen = open();

		assertEquals(80, ring(screen));
		// A temperature of 305 is expected as 30 °C and 86 °F, and a voltage of 4123 as 4.1 V.
		assertEquals("30\u00b0C / 86\u00b0F", text(screen, R.id.layout_first_2_t2));
		assertEquals("4.1 V", text(screen, R.id.layout_first_1_t2));
		assertEquals("Good", text(screen, R.id.layout_second_1_t2));
		assertEquals("Li-ion", text(screen, R.id.layout_second_2_t2));

		// A level above 100 must cap the ring at 100, and a health value with no label of its own
		// shows Unknown.
		battery(150, 25, BatteryManager.BATTERY_HEALTH_COLD);
		assertEquals(100, ring(screen));
		assertEquals("25\u00b0C / 77\u00b0F", text(screen, R.id.layout_first_2_t2));
		assertEquals("Unknown", text(screen, R.id.layout_second_1_t2));
	}

	@Test
	public void boostCountsTheRingUpToTheLastLevelThenSaysOptimized() throws Exception {
		battery(80, 305, BatteryManager.BATTERY_HEALTH_GOOD);
		Activity screen = open();
		Button boost = screen.findViewById(R.id.btn_battery_boost);

		boost.performClick();
		assertFalse(boost.isEnabled());
		assertEquals("Boosting…", boost.getText().toString());
		// Sent while the boost runs; the ring is still expected to end at 80, the level shown when
		// the boost began.
		battery(20, 305, BatteryManager.BATTERY_HEALTH_GOOD);
		waitFor(boost::isEnabled);

		assertEquals(80, ring(screen));
		assertEquals("Battery optimized", ShadowToast.getTextOfLatestToast());
		Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow vibrator records the duration of the last vibration.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		assertEquals("Boost", boost.getText().toString());
		assertTrue(boost.isEnabled());
	}
}
