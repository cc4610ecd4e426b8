/*
 * Checks DeviceMemory's size text under Robolectric: formatSize is given kilobytes, bytesToHuman
 * is given bytes, and both step units by 1024.
 */
package mbjd.ramm.storagecleaner.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceMemoryTest {

	@Test
	public void formatSizeTakesKilobytesAndTruncatesMegabytesUnlessCacheFormat() {
		assertEquals("512KB", DeviceMemory.formatSize(512, false));
		// 1536.7 KB is 1.5 MB, yet it shows as 1MB when the second argument is false.
		assertEquals("1MB", DeviceMemory.formatSize(1536.7f, false));
		assertEquals("1.5MB", DeviceMemory.formatSize(1536, true));
		// 3670016 KB divided by 1024 twice is exactly 3.5.
		assertEquals("3.5GB", DeviceMemory.formatSize(3670016, false));
	}

	@Test
	public void bytesToHumanStepsBy1024() {
		// 1023 is the largest count still below the 1024 step to KB.
		assertEquals("1023byte", DeviceMemory.bytesToHuman(1023));
		assertEquals("1KB", DeviceMemory.bytesToHuman(1024));
		assertEquals("1.5MB", DeviceMemory.bytesToHuman(1572864));
		assertEquals("8GB", DeviceMemory.bytesToHuman(8L * 1024 * 1024 * 1024));
		assertEquals("2TB", DeviceMemory.bytesToHuman(2L * 1024 * 1024 * 1024 * 1024));
	}
}
