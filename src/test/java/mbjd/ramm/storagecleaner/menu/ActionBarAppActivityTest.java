/*
 * Robolectric tests of the drop-down menu that each screen opens from its settings image or from
 * the menu key. They launch home as the launcher would and reach the cache and battery screens
 * through the intents home starts. They then read the rows of the latest popup to check its titles
 * and click them. The remove-ads purchase is switched through IabHelper.setOwned and is reset
 * after each test; it is checked on a running screen after pause and resume, and on a fresh start.
 */
package mbjd.ramm.storagecleaner.menu;

import static mbjd.ramm.storagecleaner.Screens.idle;
import static mbjd.ramm.storagecleaner.Screens.launcher;
import static mbjd.ramm.storagecleaner.Screens.next;
import static mbjd.ramm.storagecleaner.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mbjd.ramm.storagecleaner.R;
import mbjd.ramm.storagecleaner.ui.BatteryActivity;
import mbjd.ramm.storagecleaner.ui.CacheActivity;
import mbjd.ramm.storagecleaner.ui.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionBarAppActivityTest {

	@After
	public void unpaid() {
		// Clears any ownership a test has set, so the next test starts with ads on.
		IabHelper.setOwned("remove_ads", false);
	}

	private static PopupWindow menu() {
		// This is the popup shown last anywhere in the app, so it must be read right after the
		// call that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static List<String> items(PopupWindow menu) {
		List<String> titles = new ArrayList<String>();
		// Assumes the content is the row container that QuickAction builds, with one TextView per
		// item.
		ViewGroup list = (ViewGroup) menu.getContentView();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	private static PopupWindow openFromImage(Activity screen) {
		screen.findViewById(R.id.imgHomeScreenSettings).performClick();
		return menu();
	}

	private static PopupWindow openFromMenuKey(Activity screen) {
		// Only a key-up of the menu key is sent; the tests expect that event alone to open the
		// menu.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		return menu();
	}

	private static void choose(PopupWindow menu, String title) {
		withText(menu.getContentView(), title).performClick();
		// Runs the work the click posted to the main looper before the caller checks its effects.
		idle();
	}

	@Test
	public void menuOpensOnEveryScreenAndItsItemsWork() throws Exception {
		List<String> all = Arrays.asList("Remove ads", "More apps", "Rate us", "Exit");
		Activity home = launcher().get();
		withText(home.getWindow().getDecorView(), "Cache").performClick();
		Activity cache = next(home, CacheActivity.class);
		// Battery is clicked on home again; next reads the intent that home started last.
		withText(home.getWindow().getDecorView(), "Battery").performClick();
		Activity battery = next(home, BatteryActivity.class);
		for (Activity screen : Arrays.asList(home, cache, battery)) {
			PopupWindow fromImage = openFromImage(screen);
			assertTrue(fromImage.isShowing());
			assertEquals(all, items(fromImage));
			fromImage.dismiss();
			PopupWindow fromKey = openFromMenuKey(screen);
			assertTrue(fromKey.isShowing());
			assertEquals(all, items(fromKey));
			fromKey.dismiss();
		}

		// A click on an item must also close the popup, since QuickAction dismisses it after
		// calling its listener.
		choose(openFromImage(cache), "More apps");
		assertEquals("market://search?q=pub:Sample Publisher",
				shadowOf(cache).getNextStartedActivity().getDataString());
		assertFalse(menu().isShowing());

		choose(openFromImage(cache), "Rate us");
		assertEquals("market://details?id=mbjd.ramm.storagecleaner",
				shadowOf(cache).getNextStartedActivity().getDataString());

		// Exit is expected to finish the screen and restart home with clear-top and an EXIT extra;
		// a home built from that intent must finish at once.
		choose(openFromImage(cache), "Exit");
		Intent toHome = shadowOf(cache).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		assertTrue((toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(toHome.getBooleanExtra("EXIT", false));
		assertTrue(cache.isFinishing());
		assertTrue(Robolectric.buildActivity(HomeActivity.class, toHome).setup().get().isFinishing());
	}

	@Test
	public void removeAdsChangesNothingUnpaidAndRemovesThemOnceOwned() throws Exception {
		ActivityController<? extends Activity> controller = launcher();
		Activity home = controller.get();
		View banner = home.findViewById(R.id.adView);

		choose(openFromImage(home), "Remove ads");
		// Pause and resume give the screen a chance to re-read the purchase; while it is unpaid,
		// the menu and the banner stay as they were.
		controller.pause().resume();
		assertEquals("Remove ads", items(openFromImage(home)).get(0));
		assertEquals(View.VISIBLE, banner.getVisibility());

		IabHelper.setOwned("remove_ads", true);
		choose(openFromImage(home), "Remove ads");
		controller.pause().resume();
		// Once the purchase is owned, the first item is gone and the banner is GONE, not just
		// invisible.
		assertEquals(Arrays.asList("More apps", "Rate us", "Exit"), items(openFromImage(home)));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void anOwnedPurchaseIsRestoredAtAnotherStart() throws Exception {
		// A first start, then the purchase is marked owned before a second start, which must pick
		// it up without the item being chosen.
		launcher();
		IabHelper.setOwned("remove_ads", true);
		Activity home = launcher().get();

		assertEquals(Arrays.asList("More apps", "Rate us", "Exit"), items(openFromImage(home)));
		assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
	}
}
