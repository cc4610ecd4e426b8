/*
 * Shows battery level, voltage, temperature, health and technology, and runs a "boost" that
 * animates the level gauge. A receiver registered in onResume and unregistered in onPause fills
 * the views from each ACTION_BATTERY_CHANGED intent and caches the level in intBatteryLevel.
 * loadInitialData makes the main thread build hanUpdatelist; the boost thread then feeds it counts
 * from 0 up to the cached level before posting handlerForEndBoosting back to the main thread.
 * isBoosting is shared by the click, the receiver and the end runnable so the cached level stays
 * fixed while the animation runs.
 */
package mbjd.ramm.storagecleaner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.text.DecimalFormat;

import mbjd.ramm.storagecleaner.R;
import mbjd.ramm.storagecleaner.database.SharDatabase;
import mbjd.ramm.storagecleaner.menu.ActionBarAppActivity;
import mbjd.ramm.storagecleaner.utility.CommonKill;
import mbjd.ramm.storagecleaner.utility.Utility;

public class BatteryActivity extends ActionBarAppActivity {

	/**
	 * Last level seen by the receiver, clamped to 0..100; the boost loop counts up to it, and it
	 * is left unchanged while isBoosting is true.
	 */
	private int intBatteryLevel;
	private TextView tvVoltage;
	private TextView tvTemperature;
	private TextView tvHealth;
	private TextView tvType;

	/**
	 * Built on the main thread by updateUiFromThread, so handleMessage runs there; the boost
	 * thread sends to it, so it has to exist before the first boost click.
	 */
	private Handler hanUpdatelist;

	private CircleProgress circleProgress;
	private Button btnBoost;
	private Handler handler;
	
	/**
	 * This view is for showing ads with Admob Banner.
	 **/
	private AdView adView;
	private InterstitialAd mInterstitialAd;
	private int adDisplayCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_battery); 
		
		// An EXIT extra finishes the activity, but the rest of onCreate still runs before the
		// finish takes effect.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		}
		
		SharDatabase.openDataBase(this);
		
		if(!SharDatabase.isAdRemoved()) {
			processADMOB();
		}
		
		handler = new Handler();
		tvVoltage = findViewById(R.id.layout_first_1_t2);
		tvTemperature = findViewById(R.id.layout_first_2_t2);
		tvHealth = findViewById(R.id.layout_second_1_t2);
		tvType = findViewById(R.id.layout_second_2_t2);
		circleProgress = findViewById(R.id.radial_view);

		btnBoost = findViewById(R.id.btn_battery_boost);
		btnBoost.setOnClickListener(btnBoostListener);
		loadInitialData();
	}

	public void loadInitialData() {
		try {
			// The worker thread only posts handlerForLoadingData, so the Handler made in
			// updateUiFromThread is bound to the main looper.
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
		}
	};

	private void updateUiFromThread() {
		hanUpdatelist = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Serializable obj = msg.getData().getSerializable("dpObject");
				// The payload is the boxed Integer put by the boost loop; toString and parseInt
				// turn it back into the int progress.
				int intBatteryPercentage = Integer.parseInt(obj.toString());
				circleProgress.setProgress(intBatteryPercentage);
			}
		};
	}

	private View.OnClickListener btnBoostListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Set before the thread starts so broadcasts that arrive during the animation leave
			// intBatteryLevel alone.
			isBoosting = true;
			buttonState(false);
			try {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {

						CommonKill.GetRunningProcessesAndKill();
						CommonKill.GetRunningProcessesAndKill();
						CommonKill.GetRunningProcessesAndKill();
						CommonKill.GetRunningProcessesAndKill();
						
						// Sends level + 1 messages, one per 30 ms: with a cached level of 80 the
						// gauge climbs 0..80 in about 2.4 s.
						for (int i = 0; i <= intBatteryLevel; i++) {
							Message msg = Message.obtain();
							Bundle b = new Bundle();
							b.putSerializable("dpObject", i);
							msg.setData(b);
							hanUpdatelist.sendMessage(msg);

							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								
							}
						}

						handler.post(handlerForEndBoosting);
					}
				});
				t.start();
			} catch (Exception ex) {
			}
		}
	};

	private Runnable handlerForEndBoosting = new Runnable() {
		public void run() {
			Toast.makeText(BatteryActivity.this,
					getString(R.string.battery_activity_battery_optimized),
					Toast.LENGTH_LONG).show();
			Utility.vibratePhone();

			buttonState(true);
			isBoosting = false;
			
			showAds();
		}
	};

	/**
	 * True from the boost click until handlerForEndBoosting runs; read by the receiver on the main
	 * thread.
	 */
	private boolean isBoosting = false;

	/**
	 * True enables the button with the idle label in grey; false disables it with the busy label
	 * in sky blue, so a second boost cannot start while one runs.
	 */
	private void buttonState(boolean state) {
		btnBoost.setEnabled(state);
		if (state)
		{
			btnBoost.setText(getString(R.string.home_activity_boost));
			btnBoost.setTextColor(Color.parseColor("#8b8e8e"));
		}
		else
		{
			btnBoost.setText(getString(R.string.home_activity_boosting));
			btnBoost.setTextColor(getResources().getColor(R.color.skyblue_color));
		}

	}

	private String getHealthString(int health) {
		// Any code not listed, including the 0 read when the extra is missing, gives "Unknown".
		String healthString = "Unknown";

		switch (health) {
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthString = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthString = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthString = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthString = "Over Heat";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			healthString = "Failure";
			break;
		}

		return healthString;
	}

	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			// Get battery status
			int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int temperature = i
					.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			int voltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			int health = i.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			String technology = i.getExtras().getString(
					BatteryManager.EXTRA_TECHNOLOGY);

			if (level > 100) {
				level = 100;
			}

			if (level < 0) {
				level = 0;
			}

			if (!isBoosting) {
				intBatteryLevel = level;
			}

			int fahrenheit;

			// convert to celsius
			if (temperature > 100) {
				// Readings above 100 are taken as tenths of a degree: 312 becomes 31 by integer
				// division, and 31 * 1.8 + 32 = 87.8 is cut to 87 °F below.
				temperature = temperature / 10;
			}

			circleProgress.setProgress(level);
			fahrenheit = (int) ((temperature * 1.8) + 32);

			String strDegree = String.valueOf(temperature);
			String strFahrenheit = String.valueOf(fahrenheit);

			tvTemperature.setText(strDegree + "\u00b0C" + " / "
					+ strFahrenheit + "\u00b0F");

			DecimalFormat outputFormat = new DecimalFormat("#.#");
			// Voltage arrives in millivolts; 4123 / 1000 = 4.123 is printed as "4.1 V" by the
			// one-decimal pattern.
			String strVoltage = outputFormat.format(voltage / 1000.0F) + " V";

			tvVoltage.setText(strVoltage);
			tvHealth.setText(getHealthString(health));
			tvType.setText(technology);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
		// at once and the views fill without waiting for a change.
		registerReceiver(this.batteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		
		// Hides the banner when ads were removed; onCreate only skips loading it.
		if(SharDatabase.isAdRemoved()) {
			AdView abvGuidanceBanner = findViewById(R.id.adView);
			abvGuidanceBanner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			if (batteryInfoReceiver != null) {
				// Inside try because unregisterReceiver throws when the receiver is not
				// registered.
				unregisterReceiver(batteryInfoReceiver);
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
		mInterstitialAd.setAdUnitId(getString(R.string.batteryactivity_interstitial_ad_unit_id));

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
			
			// Shows an interstitial on every third boost (counts 3, 6, 9 …) and only if one has
			// finished loading; otherwise that turn passes with nothing shown.
			if((adDisplayCount % 3 == 0) && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
	}
}
