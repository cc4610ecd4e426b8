/*
 * Measures the cache size of every installed package, shows the running total, and clears all
 * caches on a later tap of the same button, while a progress wheel shows free internal storage.
 * The button listener picks one of three actions: start a scan, ask whether to stop a running
 * scan, or clean when isJunkFound is set. scanPackageCaches calls the hidden getPackageSizeInfo
 * for each package; each stats callback adds to the shared byte total and sends it to
 * hanUpdatelist for the status text. The callback for the last listed package posts
 * handlerForEndOfSearching, which sets isJunkFound from the total; isCancel, set from the stop
 * dialog, makes the loop, callbacks and handler post handlerForInterruptScanning instead.
 */
package mbjd.ramm.storagecleaner.ui;

import android.app.Dialog;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;
import java.util.List;

import mbjd.ramm.storagecleaner.R;
import mbjd.ramm.storagecleaner.database.SharDatabase;
import mbjd.ramm.storagecleaner.menu.ActionBarAppActivity;
import mbjd.ramm.storagecleaner.utility.CacheHoldingObject;
import mbjd.ramm.storagecleaner.utility.CommonKill;
import mbjd.ramm.storagecleaner.utility.DeviceMemory;
import mbjd.ramm.storagecleaner.wheel.ProgressWheel;

public class CacheActivity extends ActionBarAppActivity {
	private TextView tvRomInfo;
	private ProgressWheel prgWheel;
	private Button btn_Clean;
	private List<PackageInfo> packs;
	/** In KB **/
	private long lngTotalCacheMemory = 0;
	/** The same total in bytes, so that no part of a KB is lost per package **/
	private long lngTotalCacheBytes = 0;
	private TextView tvStatus;
	/**
	 * Set to true only by handlerForEndOfSearching when the total is above zero; decides whether
	 * the next tap cleans or scans.
	 */
	private boolean isJunkFound = false;
	/**
	 * Kept so the Stop button and onPause can interrupt it.
	 */
	private Thread tClean = null;
	/**
	 * Set by the Stop button and checked by the scan loop, each stats callback and hanUpdatelist;
	 * cleared when a new scan starts and in onPause.
	 */
	private boolean isCancel = false;
	private Handler hanUpdatelist;
	private boolean isScanning = false;
	/**
	 * Package name of the list's last entry; the scan counts as finished when its callback, or its
	 * failure, is seen.
	 */
	private String strLastPackage = "";
	private Handler handler = null;

	private Dialog altDialogStopScanning;
	private Button btnContinue;
	private Button btnStop;

	/**
	 * This view is for showing ads with Admob Banner.
	 **/
	private AdView adView;
	private InterstitialAd mInterstitialAd;
	private int adDisplayCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache);
		
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		}
		
		SharDatabase.openDataBase(this);
		
		if(!SharDatabase.isAdRemoved()) {
			processADMOB();
		}

		isJunkFound = false;
		handler = new Handler();
		prgWheel = findViewById(R.id.radial_view);
		tvRomInfo = findViewById(R.id.tvRomInfo);
		tvStatus = findViewById(R.id.tvStatus);

		btn_Clean = findViewById(R.id.btn_clean);
		btn_Clean.setOnClickListener(btnCleanListener);

		loadInitialData();
	}

	public void loadInitialData() {
		try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					handler.post(handlerForLoadingData);
				}
			});
			t.start();
		} catch (Exception ex) {
			
		}
	}

	private Runnable handlerForLoadingData = new Runnable() {
		public void run() {
			updateUiFromThread();
			// Builds hanUpdatelist first so it exists before any scan sends to it, then fills the
			// storage wheel.
			calculateROM();
		}
	};

	private View.OnClickListener btnCleanListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (isJunkFound == true) {
				isJunkFound = false;
				isScanning = false;
				// The toast below reports lngTotalCacheMemory, the KB total left by the last scan.
				CommonKill.ClearAllCache();
				calculateROM();
				String strFreedMemory = DeviceMemory.formatSize(
						lngTotalCacheMemory, true);
				Toast.makeText(CacheActivity.this,
						getString(R.string.cache_activity_spacerecovered) + strFreedMemory,
						Toast.LENGTH_LONG).show();
				tvStatus.setTextColor(Color.parseColor("#8b8e8e"));
				tvStatus.setText(getString(R.string.home_activity_free));
				btn_Clean.setTextColor(Color.parseColor("#8b8e8e"));
				btn_Clean.setText(getString(R.string.cache_activity_scan));
			} else {
				
				// A tap during a scan does not cancel it directly; it opens the stop dialog.
				if (isScanning == false) {
					isScanning = true;
					isCancel = false;
					btn_Clean.setText(getString(R.string.cache_activity_scan_cancel));
					prgWheel.spin();
					try {
						// The thread only posts to the main handler, so scanPackageCaches and its
						// reflective calls run on the UI thread.
						tClean = new Thread(new Runnable() {
							public void run() {
								handler.post(handlerForScanning);
							}
						});
						tClean.start();
					} catch (Exception ex) {
					}
				} else {
					stopScanningAlert();
				}
			}
		}
	};

	private Runnable handlerForScanning = new Runnable() {
		public void run() {
			scanPackageCaches();
		}
	};

	private Runnable handlerForEndOfSearching = new Runnable() {
		public void run() {
			// A total of zero means nothing was found, so the button goes back to offering a scan.
			if (lngTotalCacheMemory <= 0) {
				isJunkFound = false;				
				String strPhoneIsClean = " <font color='"
						+ getResources().getColor(R.color.skyblue_color) + "'>"
						+ getString(R.string.cache_activity_phoneisclean) + "</font>";
				tvStatus.setText(Html.fromHtml(strPhoneIsClean),
						TextView.BufferType.SPANNABLE);
				btn_Clean.setText(getString(R.string.cache_activity_scan));
			} else {
				isJunkFound = true;
				String strCacheMemory = DeviceMemory.formatSize(
						lngTotalCacheMemory, true);
				String strButtonText = getString(R.string.cache_activity_clean) + strCacheMemory;
				btn_Clean.setTextColor(getResources().getColor(R.color.skyblue_color));
				btn_Clean.setText(strButtonText);
			}

			isScanning = false;
			prgWheel.stopSpinning();

			// The stop dialog may still be open if the scan ended while it was shown.
			if (altDialogStopScanning != null)
				altDialogStopScanning.dismiss();

			calculateROM();
			showAds();
		}
	};

	private Runnable handlerForInterruptScanning = new Runnable() {
		public void run() {
			prgWheel.stopSpinning();
			btn_Clean.setText(getString(R.string.cache_activity_scan));
			tvStatus.setText(getString(R.string.home_activity_free));
			calculateROM();
		}
	};

	public void scanPackageCaches() {
		synchronized (this) {
			lngTotalCacheMemory = 0;
			lngTotalCacheBytes = 0;
		}
		isJunkFound = false;
		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		packs = packageManager
				.getInstalledPackages(PackageManager.GET_META_DATA);
		// Callbacks arrive asynchronously, so the end of the scan is tied to the last entry's
		// callback rather than to the loop ending.
		PackageInfo p1 = packs.get(packs.size() - 1);
		strLastPackage = p1.packageName;
		try {
			for (int i = 0; i < packs.size(); i++) {
				// Checked before each request; callbacks already requested still arrive and check
				// isCancel themselves.
				if (isCancel == true) {
					handler.post(handlerForInterruptScanning);
					return;
				}
				PackageInfo p = packs.get(i);
				try {
					
					// Hidden API, reached through reflection
					Method getPackageSizeInfo = packageManager.getClass()
							.getMethod("getPackageSizeInfo", String.class,
									IPackageStatsObserver.class);
					getPackageSizeInfo.invoke(packageManager, p.packageName,
							new IPackageStatsObserver.Stub() {

						@Override
						public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
								throws RemoteException {
							try {
								if (isCancel == true) {
									handler.post(handlerForInterruptScanning);
									return;
								}

								// Callbacks arrive on binder threads, so the total is added to
								// under a lock, in bytes, and only then cut down to whole KB.
								CacheHoldingObject obj;
								synchronized (CacheActivity.this) {
									lngTotalCacheBytes += pStats.cacheSize;
									// Two packages with 3000 and 2000 bytes give 5000 bytes, so 4
									// KB, where adding per-package KB would give 2 + 1 = 3.
									lngTotalCacheMemory = lngTotalCacheBytes / 1024;
									obj = new CacheHoldingObject(lngTotalCacheMemory);
								}

								Message msg = Message.obtain();
								Bundle b = new Bundle();
								b.putSerializable("dpObject", obj);
								msg.setData(b);
								// Each message carries the whole running total, so the handler
								// only shows the latest value.
								hanUpdatelist.sendMessage(msg);

							} catch (Exception ex) {
							}

							// Reached unless the cancel branch returned; a failure in the block
							// above is swallowed first, so the end is still posted for the last
							// package.
							if (strLastPackage.equals(pStats.packageName)) {
								handler.post(handlerForEndOfSearching);
							}
						}
					});
				} catch (Exception ex) {
					// If the reflective call throws for the last package, no callback will come,
					// so the end is posted here.
					if (strLastPackage.equals(p.packageName)) {
						handler.post(handlerForEndOfSearching);
					}
				}

			}
		} catch (Exception ex) {
			// Any other failure in the loop ends the scan the same way.
			handler.post(handlerForEndOfSearching);
		}
	}

	private void updateUiFromThread() {

		// Built on the main thread through handlerForLoadingData, so the status views are changed
		// there.
		hanUpdatelist = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				if (isCancel == true) {
					handler.post(handlerForInterruptScanning);
					return;
				}

				CacheHoldingObject itemObj = (CacheHoldingObject) msg.getData()
						.getSerializable("dpObject");

				float fltCacheMemory = itemObj.getCacheSize();

				// Zero means no cache found yet, so the searching message is shown instead.
				if (fltCacheMemory != 0) {
					String cacheMemory = DeviceMemory.formatSize(
							fltCacheMemory, true);
					cacheMemory = getString(R.string.cache_activity_junkfound) + " <font color='"
							+ getResources().getColor(R.color.skyblue_color)
							+ "'>" + cacheMemory + "</font>";
					tvStatus.setText(Html.fromHtml(cacheMemory),
							TextView.BufferType.SPANNABLE);
				} else {
					tvStatus.setText(getString(R.string.cache_activity_searchingjunk));
				}
			}
		};
	}

	private void calculateROM() {

		try {

			long totalInternalValue = DeviceMemory.getTotalInternalMemorySize();
			long freeInternalValue = DeviceMemory
					.getAvailableInternalMemorySize();

			// Percent free by integer division: 8 GB free of 32 GB gives 25. A total of zero
			// throws ArithmeticException, caught below, and the views stay as they were.
			long intRomPercentage = ((freeInternalValue * 100) / totalInternalValue);

			String freeInternalValueString = DeviceMemory
					.bytesToHuman(freeInternalValue);
			String totalInternalValueString = DeviceMemory
					.bytesToHuman(totalInternalValue);

			tvRomInfo.setText(getString(R.string.home_activity_free) + ": "
					+ freeInternalValueString + " / "
					+ totalInternalValueString);

			// Maps 0..100 percent onto the wheel's 0..361 range: 25 gives 9025 / 100 = 90.
			int progressRomValue = (int) ((intRomPercentage * 361) / 100);

			prgWheel.setProgress(progressRomValue);
			prgWheel.setText(intRomPercentage + "%");
		} catch (Exception ex) {
		}
	}

	public void stopScanningAlert() {
		// A new dialog is built on each call, reusing the rate-us layout with its two buttons
		// relabelled continue and stop.
		altDialogStopScanning = new Dialog(this, R.style.FullHeightDialog);
		altDialogStopScanning.setContentView(R.layout.ui_rateus);
		altDialogStopScanning.setCancelable(true);

		TextView tvDialogTitle = altDialogStopScanning
				.findViewById(R.id.lbl_rateus_title);
		tvDialogTitle.setText(getString(R.string.cache_cancel_scanning_title));

		TextView tvDialogMessage = altDialogStopScanning
				.findViewById(R.id.alert_txtdialog_t2);
		tvDialogMessage.setText(getString(R.string.cache_cancel_scanning_title));

		btnContinue = altDialogStopScanning.findViewById(R.id.btn_alertrate_ok);
		btnContinue.setText(getString(R.string.alert_dialog_box_message_continue));

		btnStop = altDialogStopScanning.findViewById(R.id.btn_alertrate_cancel);
		btnStop.setText(getString(R.string.alert_dialog_box_message_stop));

		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				altDialogStopScanning.dismiss();
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCancel is what halts the scan code; the interrupt reaches only the posting
				// thread, and the try also covers tClean being null after an earlier stop or
				// pause.
				isScanning = false;
				isCancel = true;

				try {
					tClean.interrupt();
					tClean = null;
				} catch (Exception ex) {

				}
				handler.post(handlerForInterruptScanning);
				altDialogStopScanning.dismiss();
			}
		});
		altDialogStopScanning.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if(SharDatabase.isAdRemoved()) {
			AdView abvGuidanceBanner = findViewById(R.id.adView);
			abvGuidanceBanner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// A pending cancel is sent to the UI, then both flags are reset so the screen is idle on
		// return.
		if (isCancel) {
			handler.post(handlerForInterruptScanning);
		}
		isCancel = false;
		isScanning = false;

		try {
			if (tClean != null) {
				tClean.interrupt();
				tClean = null;
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The Menu key opens the same pop-up as the settings icon; other keys go to the parent
		// class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			View myView = findViewById(R.id.imgHomeScreenSettings);
			openPopUpMenu(myView);
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	private void processADMOB() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.cacheactivity_interstitial_ad_unit_id));

		// Each closed interstitial requests a replacement, so one may be loaded for the next
		// showAds.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		
		requestNewInterstitial();
		
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	private void showAds() {
		if(!SharDatabase.isAdRemoved()) {
			adDisplayCount++;
			
			// Shows an interstitial at the end of every third scan (counts 3, 6, 9 …) and only if
			// one has finished loading.
			if((adDisplayCount % 3 == 0) && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
	}
}
