/*
 * Static helpers that open store pages, read free RAM in kilobytes, vibrate the device and test
 * whether a package is a system package.
 */
package mbjd.ramm.storagecleaner.utility;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Vibrator;

import mbjd.ramm.storagecleaner.database.SharDatabase;

public class Utility {

	public static void moreApps(Context ctx) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(GlobalVariables.strMoreAppsURL));
		// NEW_TASK lets a non-Activity context start the intent. If no app can open the URI,
		// nothing happens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * The rate click is saved before the store opens, which stops the exit prompt from appearing
	 * again. It is reset to false when no activity can handle the link.
	 */
	public static void rateApp(Context ctx) {
		SharDatabase.openDataBase(ctx);
		// mark Rate button as clicked in table - to not ask from the user rate
		// this app if pressed back more than once
		SharDatabase.setRateButtonClick(true);
		 
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(GlobalVariables.strAppURL));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SharDatabase.setRateButtonClick(false);
		}
	}
	
	/**
	 * availMem is in bytes, and dividing the long by a float gives kilobytes, so 2,097,152 bytes
	 * becomes 2048.0.
	 */
	public static float GetMemory() {
		MemoryInfo outInfo = new MemoryInfo();
		ActivityManager am = (ActivityManager) A.app().getSystemService(
				Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(outInfo);

		long ftMemory = outInfo.availMem;
		float fltKb = 1024;

		return ftMemory / fltKb;

	}

	//
	//  Make Cellphone Vibrate
	//
	public static void vibratePhone() {
		long milliseconds = 100; 
		Vibrator v = (Vibrator) A.app().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(milliseconds);
	}
	
	/** Check if package is third party (not system) */
	public static boolean isThirdPartyPackage(ApplicationInfo pkgInfo) {
		// Any app with FLAG_SYSTEM set, including an updated system app, counts as not third
		// party.
		return (pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}


}
