/*
 * Stand-in for the in-app billing helper. No store is reached and nothing is paid: setup succeeds,
 * the inventory holds no purchase and a purchase flow ends in a failure result, unless a test's own
 * call to setOwned has made the SKU owned.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	private static final Set<String> ownedSkus = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** For tests only: the app never calls it. */
	public static void setOwned(String sku, boolean owned) {
		if (owned) {
			ownedSkus.add(sku);
		} else {
			ownedSkus.remove(sku);
		}
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
	}

	/**
	 * The listener runs at once on the caller's thread, unlike the real helper, which queries on a
	 * worker thread and posts back.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : ownedSkus) {
			inventory.addPurchase(new Purchase(sku, ""));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		if (ownedSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK),
					new Purchase(sku, developerPayload));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE),
					null);
		}
	}

	public void flagEndAsync() {
	}

	/** No purchase screen is started, so no result is ever this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
