/*
 * Home screen that shows free RAM as a percentage on a radial wheel and runs a boost that asks the
 * system to kill background processes, then animates the wheel up to the new value. On first run,
 * onCreate reads the total memory from /proc/meminfo and stores it. Every later percentage divides
 * current free memory, in kilobytes from Utility.GetMemory, by that stored total. Work done off
 * the main thread reaches the UI through the handler field and through hanUpdatelist, so the
 * loading runnable must create hanUpdatelist before a boost sends messages to it. While the screen
 * is resumed, a Timer refreshes the reading every second, and ads load unless their removal is
 * recorded.
 */
package mbjd.ramm.storagecleaner.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import mbjd.ramm.storagecleaner.R;
import mbjd.ramm.storagecleaner.database.SharDatabase;
import mbjd.ramm.storagecleaner.menu.ActionBarAppActivity;
import mbjd.ramm.storagecleaner.utility.CommonKill;
import mbjd.ramm.storagecleaner.utility.DeviceMemory;
import mbjd.ramm.storagecleaner.utility.RunScript;
import mbjd.ramm.storagecleaner.utility.StrUtil;
import mbjd.ramm.storagecleaner.utility.Utility;
import mbjd.ramm.storagecleaner.wheel.RadialProgressWidget;

public class HomeActivity extends ActionBarAppActivity {
	// Leader Board ad
	private AdView adView;
	// Interstitial
	private InterstitialAd mInterstitialAd;
	// Number of finished boosts
	private int adDisplayCount = 0;

	Dialog altDialogRate;
	TextView tvRam = null;
	Button btnBoost, btnRateOk, btnRateCancel;
	RadialProgressWidget rpCenterPercentage = null;

	/**
	 * Main-thread Handler that the boost thread and the timer use to post work. startTimer
	 * replaces it on each resume.
	 */
	Handler handler = null;
	/**
	 * Created inside handlerForLoadingData on the main thread, so its messages are handled there.
	 * It stays null until that runnable has run.
	 */
	Handler hanUpdatelist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// finish() only schedules the close, so the rest of onCreate still runs when the EXIT
		// extra is set.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish(); // if true close the activity
		}

		// Opened before any of the SharDatabase reads and writes below.
		SharDatabase.openDataBase(this);
		// check if ads removed
		if (!SharDatabase.isAdRemoved()) {
			processADMOB();
		}

		// The first line of /proc/meminfo is MemTotal in kB; splitting it on whitespace gives
		// tokens such as [MemTotal:, 3891234, kB], and the second token is stored.
		if (!SharDatabase.getFirstRun()) {
			SharDatabase.createDataBase();
			String strCommandTotalMemory = RunScript.runIt("cat /proc/meminfo");
			String[] sTokens = strCommandTotalMemory.split("\n");
			String strMemTotal = sTokens[0];
			sTokens = strMemTotal.split("[\\s]+");
			int totalmemory = StrUtil.parseInt(sTokens[1]);
			SharDatabase.SetTotalMemory(String.valueOf(totalmemory));

			SharDatabase.setFirstRun(true);
		}

		handler = new Handler();
		tvRam = findViewById(R.id.tvRam);
		rpCenterPercentage = findViewById(R.id.radial_view);
		btnBoost = findViewById(R.id.btn_boost);
		btnBoost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until handlerForEndBoosting re-enables it, so a second
				// boost thread cannot start while one is running.
				btnBoost.setEnabled(false);
				boostNow();
			}
		});

		Refresh();
	}

	/**
	 * The thread only posts handlerForLoadingData back to the main thread, so the Handler and the
	 * first reading are made there.
	 */
	public void Refresh() {
		try {
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					handler.post(handlerForLoadingData);
				}
			});
			thread.start();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
		hideAds();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}

	/**
	 * Runs on the main thread. hanUpdatelist turns the Integer that boostNow puts under "dpObject"
	 * back into the wheel value; the first reading is then shown.
	 */
	private Runnable handlerForLoadingData = new Runnable() {
		public void run() {
			hanUpdatelist = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Serializable s = msg.getData().getSerializable("dpObject");
					
					int intRamPercentage = Integer.parseInt(s.toString());

					rpCenterPercentage.setCurrentValue(intRamPercentage);
					rpCenterPercentage.invalidate();
				}
			};
			calculateRAM();
		}
	};

	/**
	 * Free kB times 100 is truncated to an int and divided by total kB. For example, 1,500,000
	 * free of 3,000,000 gives 150,000,000 / 3,000,000 = 50, shown as 51 after the +1 below.
	 * Exceptions are swallowed, so the previous text and value stay on screen.
	 */
	private void calculateRAM() {
		try {
			float ramFreeSpaceFloat = Utility.GetMemory();
			float ramTotalSpaceFloat = StrUtil
					.parseInt(SharDatabase.GetTotalMemory());
			int intRamPercentage = (int) (((int) (ramFreeSpaceFloat * 100)) / ramTotalSpaceFloat);
			// The +1 applies only to the displayed value. getRAMPercentage leaves it out, so the
			// boost difference compares unadjusted values.
			intRamPercentage = intRamPercentage + 1;
			String ramFreeSpaceString = DeviceMemory
					.formatSize(ramFreeSpaceFloat, false);
			// ADD RAM TOTAL SPACE TO STRING
			String ramTotalSpaceString = DeviceMemory
					.formatSize(ramTotalSpaceFloat, false);

			tvRam.setText(getString(R.string.home_activity_free) + ": "
					+ ramFreeSpaceString + " / " + ramTotalSpaceString);
			rpCenterPercentage.setCurrentValue(intRamPercentage);
			rpCenterPercentage
					.setSecondaryText(getString(R.string.home_activity_free));
		} catch (Exception e) {
		}
	}

	/**
	 * Same formula as calculateRAM, but without the +1 and without catching exceptions.
	 */
	private int getRAMPercentage() {
		float ramFreeSpaceFloat = Utility.GetMemory();
		float ramTotalSpaceFloat = StrUtil.parseInt(SharDatabase
				.GetTotalMemory());

		int intRamPercentage = (int) (((int) (ramFreeSpaceFloat * 100)) / ramTotalSpaceFloat);

		return intRamPercentage;
	}

	/**
	 * Unadjusted percentages from before and after a boost. intAfterMemory is written on the boost
	 * thread and read by handlerForEndBoosting once that runnable has been posted.
	 */
	int intPreviousMemory = 0, intAfterMemory = 0;

	/**
	 * Records the starting percentage on the main thread. A worker thread then calls the kill
	 * routine four times, runs System.gc and reads the new percentage. It sends one message for
	 * each value from 0 up to that percentage, 30 ms apart, and then posts handlerForEndBoosting.
	 * An after value of 40 sends 41 messages and takes about 1.2 s.
	 */
	private void boostNow() {
		intPreviousMemory = getRAMPercentage();
		rpCenterPercentage
				.setSecondaryText(getString(R.string.home_activity_boosting));
		rpCenterPercentage.invalidate();
		try {
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					CommonKill.GetRunningProcessesAndKill();
					CommonKill.GetRunningProcessesAndKill();
					CommonKill.GetRunningProcessesAndKill();
					CommonKill.GetRunningProcessesAndKill();
					System.gc();
					intAfterMemory = getRAMPercentage();

					// animate the wheel up to the new free percentage
					for (int i = 0; i <= intAfterMemory; i++) {
						Message msgHanUp = Message.obtain();
						Bundle bHanUp = new Bundle();
						bHanUp.putSerializable("dpObject", i);
						msgHanUp.setData(bHanUp);
						hanUpdatelist.sendMessage(msgHanUp);
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
						}
					}
					handler.post(handlerForEndBoosting);
				}
			});
			thread.start();
		} catch (Exception e) {
		}

	}

	/**
	 * A positive difference such as 40 - 32 = 8 shows the gain toast with 8%, while zero or a drop
	 * shows the already-good toast. The runnable also re-enables the boost button and counts the
	 * boost toward interstitial display.
	 */
	private Runnable handlerForEndBoosting = new Runnable() {
		public void run() {
			calculateRAM();
			rpCenterPercentage.invalidate();
			int intMemoryDifference = intAfterMemory - intPreviousMemory;

			if (intMemoryDifference > 0) {
				Toast.makeText(
						HomeActivity.this,
						getString(R.string.home_activity_memoryboost)
								+ ": "
								+ String.valueOf(intMemoryDifference)
										+ "%", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(HomeActivity.this,
						getString(R.string.home_activity_memoryisalreadygood),
						Toast.LENGTH_SHORT).show();
			}

			Utility.vibratePhone();// vibrate the device
			btnBoost.setEnabled(true);
			showAds();
		}
	};

	// *************************************************
	// *************************************************
	// Start Screen Button
	// *************************************************
	// *************************************************

	// Call by clicking buttons
	public void startCleaner(View v) {
		Intent intent = new Intent(HomeActivity.this, CacheActivity.class);
		startActivity(intent);
	}

	public void startBatteryBooster(View v) {
		Intent intent = new Intent(HomeActivity.this, BatteryActivity.class);
		startActivity(intent);
	}

	// refresh after some seconds
	private MyTimerTask myTask = null;
	private Timer myTimer = null;

	/**
	 * The TimerTask runs on the Timer's own thread, so it posts the refresh to the main thread
	 * through handler.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					calculateRAM();
					rpCenterPercentage.invalidate();
					hideAds();
				}
			});
		}
	}

	/**
	 * Each resume creates a new Handler, task and Timer, and onPause cancels them through
	 * stopTimer, which keeps one timer ticking at a time.
	 */
	private void startTimer() {
		handler = new Handler();
		myTask = new MyTimerTask();
		myTimer = new Timer();
		myTimer.schedule(myTask, 10000, 1000); // first run after 10 seconds,
												// then every second
	}

	/**
	 * cancel stops further ticks and purge drops cancelled tasks from the queue. The fields are
	 * set to null so a repeated call does nothing.
	 */
	private void stopTimer() {
		try {
			if (myTimer != null) {
				myTimer.cancel();
				myTimer.purge();
				myTimer = null;
			}
			if (myTask != null) {
				myTask.cancel();
				myTask = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This method is used to show alert dialog
	 */
	public void AlertOnExit() {
		// OK records the rate click through Utility.rateApp and only dismisses the dialog, which
		// leaves the activity open. Cancel dismisses the dialog and finishes the activity.
		altDialogRate = new Dialog(this, R.style.FullHeightDialog);
		altDialogRate.setContentView(R.layout.ui_rateus);
		altDialogRate.setCancelable(true);

		btnRateOk = altDialogRate.findViewById(R.id.btn_alertrate_ok);
		btnRateCancel = altDialogRate
				.findViewById(R.id.btn_alertrate_cancel);

		// click listener for yes button
		btnRateOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.rateApp(HomeActivity.this);
				altDialogRate.dismiss();
			}
		});

		// click listener for no button
		btnRateCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				altDialogRate.dismiss();
				finish();
			}
		});
		altDialogRate.show();
	}

	// Click on Back Button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the rate dialog until a rate click is recorded, and after that finishes
		// directly. Returning true stops the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!SharDatabase.getRateButtonClick()) {
				AlertOnExit();
			} else {
				finish();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// Click on Menu Button
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// create the menu
			View myView = findViewById(R.id.imgHomeScreenSettings);
			openPopUpMenu(myView);
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * The interstitial reloads each time it is closed, so one is ready for the next show. The
	 * banner loads once.
	 */
	private void processADMOB() {

		// Interstitial
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.homeactivity_interstitial_ad_unit_id));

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

	// called after a boost, shows the interstitial every third time
	private void showAds() {
		// The third, sixth and ninth boosts show the interstitial if it has loaded. A boost with
		// none loaded still counts.
		if (!SharDatabase.isAdRemoved()) {
			adDisplayCount++;
			if (adDisplayCount % 3 == 0) {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		}
	}

	// hides the banner once ads are removed
	private void hideAds() {
		// Called on resume and on every timer tick, so the banner hides within a second or so
		// after removal is recorded.
		if (SharDatabase.isAdRemoved() == true) {
			AdView adView = findViewById(R.id.adView); 
	        adView.setVisibility(View.GONE);
		}
	}

}
