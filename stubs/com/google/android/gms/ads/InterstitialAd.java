/*
 * Stand-in for Google Mobile Ads' interstitial. No ad service is reached: loadAd makes it loaded at
 * once, and show opens a plain placeholder dialog, once per load; closing it calls onAdClosed.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd {
	private final Context context;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Loaded at once here; the real interstitial loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Dialog dialog = new Dialog(context);
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setPadding(96, 96, 96, 96);
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
		dialog.show();
	}
}
