/*
 * Static helpers that read free RAM and free and total space on internal and external storage, and
 * turn sizes into display strings. RAM is returned in kilobytes, while the storage methods return
 * bytes from StatFs or File. formatSize expects kilobytes and bytesToHuman expects bytes.
 */
package mbjd.ramm.storagecleaner.utility;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

import mbjd.ramm.storagecleaner.R;

public class DeviceMemory {

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * availMem is in bytes, so dividing by 1024 gives kilobytes, the unit formatSize expects.
	 */
	public static float getFreeRAMMemory() {

		MemoryInfo outInfo = new MemoryInfo();
		ActivityManager am = (ActivityManager) A.app().getSystemService(
				Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(outInfo);

		float ftMemory = outInfo.availMem;
		//Get memory available in the system.
		float fltKb = 1024;

		return ftMemory / fltKb;

	}

	/**
	 * Available blocks times block size gives the free bytes on the data partition. The product is
	 * computed as a long.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * On API 19 and up, a second mounted external cache directory is used and the free bytes of
	 * its partition are returned. Otherwise the primary external storage is measured with StatFs.
	 * Returns 0 when the primary external storage is not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // kitkat=19
				File[] sdCards = A.app().getApplicationContext().getExternalCacheDirs();

				if (sdCards.length > 1) {
					if (sdCards[1] != null
							&& Environment.getStorageState(sdCards[1]).equals(
									Environment.MEDIA_MOUNTED))
						return sdCards[1].getFreeSpace();
				}
			}

			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else
			return 0;
	}

	/**
	 * Picks the same volume as getAvailableExternalMemorySize, but returns total bytes instead of
	 * free bytes.
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // kitkat=19
				File[] sdCards = A.app().getApplicationContext().getExternalCacheDirs();
				if (sdCards.length > 1) {
					if (sdCards[1] != null
							&& Environment.getStorageState(sdCards[1]).equals(
									Environment.MEDIA_MOUNTED))
						return sdCards[1].getTotalSpace();
				}
			}

			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else
			return 0;
	}

	/**
	 * size is in kilobytes. For example, 2,097,152 becomes 2 with the GB suffix, and 1536.7
	 * becomes 1 with the MB suffix, because MB values are truncated unless isCacheMbFormat is
	 * true.
	 */
	public static String formatSize(float size, boolean isCacheMbFormat) {

		// "#.##" keeps at most two decimals and drops trailing zeros.
		DecimalFormat outputFormat = new DecimalFormat("#.##");

		String suffix;
		// Convert Kb to Mb
		if (size >= 1024) {
			suffix = A.app().getString(R.string.ui_Mb);
			size /= 1024;
			// convert to Gb
			if (size >= 1024) {
				suffix = A.app().getString(R.string.ui_Gb);
				size /= 1024;
			}
		} else
			suffix = A.app().getString(R.string.ui_Kb);

		StringBuilder resultBuffer = null;

		if (suffix != null) {
			float displaySize = size;
			// Only MB values are truncated to whole numbers when isCacheMbFormat is false, while
			// KB and GB keep two decimals. For example, 2,621,440 kB prints as 2.5 with the GB
			// suffix.
			if (!isCacheMbFormat && size < 1024
					&& suffix.equals(A.app().getString(R.string.ui_Mb)))
				displaySize = (int) size;

			resultBuffer = new StringBuilder(outputFormat.format(displaySize));

			resultBuffer.append(suffix);

		}

		return resultBuffer.toString();
	}

	/**
	 * Each branch divides by the largest unit that is not above size, so 1,572,864 bytes becomes
	 * 1.5 with MB. Negative sizes fall into the first branch and print with the byte suffix.
	 */
	public static String bytesToHuman(long size) {
		long Kb = 1 * 1024;
		long Mb = Kb * 1024;
		long Gb = Mb * 1024;
		long Tb = Gb * 1024;
		long Pb = Tb * 1024;
		long Eb = Pb * 1024;

		if (size < Kb)
			return floatForm(size) + "byte";
		if (size >= Kb && size < Mb)
			return floatForm((double) size / Kb) + "KB";
		if (size >= Mb && size < Gb)
			return floatForm((double) size / Mb) + "MB";
		if (size >= Gb && size < Tb)
			return floatForm((double) size / Gb) + "GB";
		if (size >= Tb && size < Pb)
			return floatForm((double) size / Tb) + "TB";
		if (size >= Pb && size < Eb)
			return floatForm((double) size / Pb) + "PB";
		if (size >= Eb)
			return floatForm((double) size / Eb) + "EB";

		return "???";
	}

	/**
	 * DecimalFormat rounds half-even by default.
	 */
	public static String floatForm(double d) {
		return new DecimalFormat("#.##").format(d);
	}

}
