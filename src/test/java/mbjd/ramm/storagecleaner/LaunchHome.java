package mbjd.ramm.storagecleaner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as the launcher does and prints the texts its screen shows.
 * Run with: mvn -q test -Dtest=LaunchHome
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHome {

	@Test
	public void start() throws Exception {
		// launcher() also runs what the app posts in its first 200 ms, so texts set then are
		// printed.
		Activity activity = Screens.launcher().get();
		System.out.println("Started " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. Visibility is checked only on TextViews, so the children of
	 * hidden groups are still searched.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
