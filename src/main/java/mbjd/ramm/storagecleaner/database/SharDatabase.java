package mbjd.ramm.storagecleaner.database;

import android.content.Context;
import android.content.SharedPreferences;

import mbjd.ramm.storagecleaner.utility.GlobalVariables;

/**
 * Class database use SharePreference to save Status of data
 * 
 */
public class SharDatabase {
	/**
	 * One set of handles for the whole process; every getter and setter assumes openDataBase or
	 * setPreferences has run first, otherwise these fields are still null.
	 */
	private static SharedPreferences ShPre;
	private static SharedPreferences.Editor PreEditor;
/**
 * function openDataBase : open database
 * @param _context : Context of activity
 */
	public static void openDataBase(Context _context) {

		ShPre = _context
				.getSharedPreferences(GlobalVariables.strShareDataName,
						Context.MODE_PRIVATE);// open preferences in
												// private mode

		PreEditor = ShPre.edit();// editor used for writes
		setPreferences(ShPre, PreEditor);
	}

	/**
	 * Replaces both handles, so a caller can pass in its own preferences and editor instead of the
	 * file opened by openDataBase.
	 */
	public static void setPreferences(SharedPreferences shPre,
			SharedPreferences.Editor preEditor) {
		ShPre = shPre;
		PreEditor = preEditor;
	}

	/**
	 * Writes defaults over all four keys, so calling this after a purchase resets IS_AD_REMOVED to
	 * false.
	 */
	public static void createDataBase() {
		PreEditor.putBoolean("IS_AD_REMOVED", false);// is remove ads
		PreEditor.putBoolean("FIRST_RUN", false);
		PreEditor.putString("TOTAL_MEMORY", "");
		PreEditor.putBoolean("RATE_BUTTON_CLICK", false);// rate app
		// commit writes synchronously, so the values are stored before this returns.
		PreEditor.commit();

	}
/**
 * function isAdRemoved : get the Status if Ads was remove or not
 */
	public static boolean isAdRemoved() {
		boolean is = ShPre.getBoolean("IS_AD_REMOVED", false);
		return is;
	}
/**
 * function setAdRemoved : save the Status if Ads was remove or not
 */
	public static void setAdRemoved(boolean is) {
		PreEditor.putBoolean("IS_AD_REMOVED", is);
		PreEditor.commit();
	}
/**
 * function getFirstRun : get the First Status of App 
 */
	public static boolean getFirstRun() {
		boolean is = ShPre.getBoolean("FIRST_RUN", false);
		return is;
	}
	/**
	 * function setFirstRun
	 */
	public static void setFirstRun(boolean is) {
		PreEditor.putBoolean("FIRST_RUN", is);
		PreEditor.commit();
	}
/**
 * function GetTotalMemory : get the saved total memory size
 */
	public static String GetTotalMemory() {
		// An empty string means no size has been saved yet.
		String strTotalMem = ShPre.getString("TOTAL_MEMORY", "");
		return strTotalMem;
	}
	/**
	 * function SetTotalMemory : Save the Size of Memories 
	 */
	public static void SetTotalMemory(String strTotal) {
		PreEditor.putString("TOTAL_MEMORY", strTotal);
		PreEditor.commit();
	}
	/**
	 * function getRateButtonClick : Get the Rate Status 
	 */
	public static boolean getRateButtonClick() {
		boolean is = ShPre.getBoolean("RATE_BUTTON_CLICK", false);
		return is;
	}
	/**
	 * function setRateButtonClick : Save the Rate Status
	 */
	public static void setRateButtonClick(boolean is) {
		PreEditor.putBoolean("RATE_BUTTON_CLICK", is);
		PreEditor.commit();
	}

	
	
}
