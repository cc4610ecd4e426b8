/*
 * Loads the installed-application list once, including uninstalled packages that kept their data.
 * It finds entries by comparing the given name with each entry's processName, not its packageName,
 * and returns null for a null name or when nothing matches.
 */
package mbjd.ramm.storagecleaner.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {
	private List<ApplicationInfo> appList;

	public PackagesInfo(Context ctx) {
		appList = ctx.getApplicationContext().getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	public ApplicationInfo getInfo(String packageName) {
		if (packageName != null) {
			for (ApplicationInfo info : appList) {
				if (packageName.equals(info.processName)) {
					return info;
				}
			}
		}
		return null;
	}
}
