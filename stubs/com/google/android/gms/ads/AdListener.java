/*
 * Stand-in for Google Mobile Ads' ad listener: the stand-in interstitial calls onAdClosed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
