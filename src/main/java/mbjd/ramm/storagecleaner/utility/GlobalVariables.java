/*
 * Shared string values: a shared-data name, an action string, and market URIs for rating this app,
 * browsing more apps and opening another app.
 */
package mbjd.ramm.storagecleaner.utility;

public class GlobalVariables {
	public static String strShareDataName = "GBMEMORYBOOSTER";

	public static String ACTION_LOAD_FINISH = "mbjd.ramm.storagecleaner.ACTION_LOAD_FINISH";

	public static String strAppURL = "market://details?id=mbjd.ramm.storagecleaner";

	public static String strMoreAppsURL = "market://search?q=pub:Sample Publisher";

	public static String strMobileBoosterURL = "market://details?id=com.example.booster";
	
}
