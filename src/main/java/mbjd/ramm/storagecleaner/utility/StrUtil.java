package mbjd.ramm.storagecleaner.utility;

public class StrUtil {

	/**
	 * The number in the text, or 0 when it is not a number.
	 */
	public static int parseInt(String text) {
		try {
			// Surrounding whitespace is ignored. Null, empty, non-numeric or out-of-int-range text
			// all give 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
