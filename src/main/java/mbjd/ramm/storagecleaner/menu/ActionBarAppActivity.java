/*
 * Base activity that builds a drop-down action menu and runs the in-app purchase that removes ads.
 * onCreate opens the preference store, draws the menu, then starts the billing helper. When setup
 * succeeds, the helper queries the inventory, and a premium purchase it finds goes to saveData.
 * saveData stores the flag and redraws the menu so the remove-ads item drops out. Choosing
 * remove-ads launches the purchase flow, and its result comes back through onActivityResult to the
 * helper. onDestroy disposes of the helper and nulls it, and each billing callback returns early
 * once it is null.
 */
package mbjd.ramm.storagecleaner.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import mbjd.ramm.storagecleaner.R;
import mbjd.ramm.storagecleaner.database.SharDatabase;
import mbjd.ramm.storagecleaner.ui.HomeActivity;
import mbjd.ramm.storagecleaner.utility.Utility;

/**
 * Base activity providing the drop-down action menu and the in-app purchase
 * for removing ads.
 */
public abstract class ActionBarAppActivity extends Activity {
	/**
	 * onItemClick dispatches on these ids, so each must stay distinct.
	 */
	private static final int ID_REMOVE_ADS = 1;
	private static final int ID_MORE_APPS = 2;
	private static final int ID_RATEUS = 3;
	private static final int ID_EXIT = 4;
	Dialog dialog;
	TextView lblTitle, lblMessage;
	Button btnOk;

	private void startInAppProcess() {
		// Seeds isPremium from the stored flag before the helper exists.
		loadData();
		String base64EncodedPublicKey = getString(R.string.app_license_key);
		// create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// disable debug logging
		mHelper.enableDebugLogging(false);
		// perform setup, but in background
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					return;
				}
				// onDestroy may null the helper while setup runs in the background, so the query
				// is skipped then.
				if (mHelper == null)
					return;
				// IAB is fully set up. Now, let's query for existing items to
				// restore
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				return;
			}
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// The flag is written only when a purchase is found, so a stored true is not reset
			// here.
			isPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			if(isPremium)
			saveData(isPremium);
		}
	};

	private void upgradeToPremium() {
		String payload = "";
		if (mHelper != null) {
			try {
				// If the launch throws, flagEndAsync clears the helper's in-progress state so that
				// a later tap can retry.
				mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (Exception e) {
				Toast.makeText(
						this,
						"Error launching purchase flow. Please retry in a few seconds.",
						Toast.LENGTH_LONG).show();
				mHelper.flagEndAsync();
			}
		}
	}

	boolean verifyDeveloperPayload(Purchase mPurchase) {
		mPurchase.getDeveloperPayload();
		return true;
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;

			// Failed results and failed payload checks fall through with no action. Only a
			// purchase of SKU_PREMIUM sets isPremium and saves it.
			if (result.isFailure()) {
			} else if (!verifyDeveloperPayload(purchase)) {
			} else if (purchase.getSku().equals(SKU_PREMIUM)) {
				isPremium = true;
				saveData(isPremium);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null)
			return;
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/* Google In-App billing Variable */
	boolean isPremium = false;
	/**
	 * Product id both looked up in the inventory and bought. RC_REQUEST tags the purchase result
	 * so the helper can recognise it in onActivityResult.
	 */
	static final String SKU_PREMIUM = "remove_ads";
	static final int RC_REQUEST = 10001; // request code for the
											// purchase flow
	IabHelper mHelper;
	/**
	 * Null until onCreate runs. Each drawDropDownMenu call replaces it with a new instance.
	 */
	QuickAction quickAction = null;

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		// An IllegalArgumentException from dispose is printed and ignored so destruction
		// continues. Nulling the helper makes any late callbacks return early.
		if (mHelper != null)
	  try {
		  mHelper.dispose();
	  } catch (IllegalArgumentException ex) { ex.printStackTrace(); }
		mHelper = null;
	}

	public void saveData(boolean isRemoveAds) {
		SharDatabase.setAdRemoved(isRemoveAds);
		// Redrawing rebuilds quickAction, so the menu matches the new flag at once.
		drawDropDownMenu();
	}

	public void loadData() {
		isPremium = SharDatabase.isAdRemoved();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before drawDropDownMenu and startInAppProcess, because both read the static
		// preference fields set here.
		SharDatabase.openDataBase(this);
		// Draw menu action dropdown
		drawDropDownMenu();
		startInAppProcess();
	}

	private void drawDropDownMenu() {
		// Create action Item
		ActionItem itemRemove = new ActionItem(ID_REMOVE_ADS,
				getString(R.string.home_activity_removeads), getResources()
						.getDrawable(R.drawable.ic_removeads));
		ActionItem itemMoreApps = new ActionItem(ID_MORE_APPS,
				getString(R.string.home_activity_moreapps), getResources()
						.getDrawable(R.drawable.ic_moreapps));
		ActionItem itemRate = new ActionItem(ID_RATEUS,
				getString(R.string.home_activity_rateus), getResources()
						.getDrawable(R.drawable.ic_rateus));
		ActionItem itemExit = new ActionItem(ID_EXIT,
				getString(R.string.home_activity_exit), getResources()
						.getDrawable(R.drawable.ic_exit));

		// create QuickAction instance
		quickAction = new QuickAction(this, LinearLayout.VERTICAL);

		// For example, after a purchase the redraw yields three items instead of four.
		if (!SharDatabase.isAdRemoved()) {
			quickAction.addActionItem(itemRemove);
		}
		quickAction.addActionItem(itemMoreApps);
		quickAction.addActionItem(itemRate);
		quickAction.addActionItem(itemExit);

		// set listener for item click
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			public void onItemClick(QuickAction source, int pos, int actionId) {

				// Items are matched by action id, not by pos, because positions shift when
				// remove-ads is left out.
				if (actionId == ID_REMOVE_ADS) {
					// Do remove ads
					removeAds();
				} else if (actionId == ID_MORE_APPS) {
					Utility.moreApps(ActionBarAppActivity.this);
				} else if (actionId == ID_RATEUS) {
					// rate app
					Utility.rateApp(ActionBarAppActivity.this);
				} else if (actionId == ID_EXIT) {
					// exit
					exit();
				}
			}
		});// end : OnActionItemClickListener

	}

	private void removeAds() {
		// The purchase only starts while the stored flag is false. The menu is dismissed either
		// way.
		if(!SharDatabase.isAdRemoved())
		upgradeToPremium();
		quickAction.dismiss();
	}

	public void openPopUpMenu(View v) {
		// Relies on onCreate having built quickAction.
		quickAction.show(v);
	}

	public void exit() {
		Intent splash = new Intent(this, HomeActivity.class);
		// CLEAR_TOP finishes the activities above an existing HomeActivity in the task. The intent
		// carries an EXIT extra of true, and this activity then finishes.
		splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		splash.putExtra("EXIT", true);
		startActivity(splash);
		finish();
	}
}
