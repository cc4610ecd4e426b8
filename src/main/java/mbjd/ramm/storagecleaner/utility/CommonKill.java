package mbjd.ramm.storagecleaner.utility;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.lang.reflect.Method;
import java.util.List;

public class CommonKill {

	static int intTotalAppsKilled = 0;

	/**
	 * This method is used to return list of the processes
	 * and kill background processes
	 * @return number of processes a kill was requested for
	 */
	public static int GetRunningProcessesAndKill() {
		// The static counter is reset on each call, so the return value covers only this pass.
		intTotalAppsKilled = 0;
		ActivityManager am = (ActivityManager) A.app().getSystemService(
				Context.ACTIVITY_SERVICE);
		// From Lollipop, getRunningAppProcesses no longer lists other apps, so the process list
		// comes from the AndroidProcesses library.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<AndroidAppProcess> processes = AndroidProcesses
					.getRunningAppProcesses();
			for (AndroidAppProcess process : processes) {
				// This app and a few core system packages are excluded so they are never asked to
				// be killed.
				if (!(process.getPackageName().equals(A.app().getPackageName()))
						&& !(process.getPackageName().equals("system"))
						&& !(process.getPackageName().equals("com.android.phone"))
						&& !(process.getPackageName().equals("com.android.mms"))
						&& !(process.getPackageName().equals("com.android.settings"))) {

					// The count is incremented before the kill request, so it counts requests
					// whether or not the kill succeeds.
					intTotalAppsKilled++;

					try {
						am.killBackgroundProcesses(process.getPackageName());
					} catch (Exception e) {
					}
				}
			}
		} else {
			try {
				List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
				for (RunningAppProcessInfo runningAppProcessInfo : list) {
					// On older versions, the process name is used as the package name for
					// killBackgroundProcesses.
					if (!(runningAppProcessInfo.processName.equals(A.app().getPackageName()))
							&& !(runningAppProcessInfo.processName.equals("system"))
							&& !(runningAppProcessInfo.processName.equals("com.android.phone"))
							&& !(runningAppProcessInfo.processName.equals("com.android.mms"))
							&& !(runningAppProcessInfo.processName.equals("com.android.settings"))) {

						intTotalAppsKilled++;
						
						try {
							am.killBackgroundProcesses(runningAppProcessInfo.processName);
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return intTotalAppsKilled;
	}

	/**
	 * This method is used to free storage to a large value
	 */
	public static void ClearAllCache() {
		// THIS is using some hidden Android API :
		PackageManager pm = A.app().getPackageManager();
		Method[] methods = pm.getClass()
				.getDeclaredMethods();
		// The method is found by name through reflection on the concrete PackageManager class, and
		// only the first match is invoked.
		for (Method m : methods) {
			if (m.getName().equals("freeStorageAndNotify")) {
				// Long.MAX_VALUE requests as much free space as possible, and the null argument
				// passes no callback.
				long desiredFreeStorage = Long.MAX_VALUE;
				try {

					// Newer versions declare it with a leading volume id, where null is internal storage.
					if (m.getParameterTypes().length == 3)
						m.invoke(pm, null, desiredFreeStorage, null);
					else
						m.invoke(pm, desiredFreeStorage, null);

				} catch (Exception e) {
				}
				break;
			}
		}
	}
}
