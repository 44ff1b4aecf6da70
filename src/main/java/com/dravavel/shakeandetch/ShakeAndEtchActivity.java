/*
 * Hosts the drawing board and turns accelerometer readings into shake events, opens the app's
 * dialogs and shows a banner ad that is rebuilt when the layout changes. Each sensor reading is
 * filtered into mAccel and added to a running average, and a three-state machine decides from that
 * average when to call gameTable.shake. Touches are forwarded to gameTable, and a menu request
 * from it opens the menu dialog. Each dialog has an open flag that blocks a second copy, set when
 * shown and cleared by its onFinish callback, which also re-enables touches. onCreate must set
 * gameTable and the display size before the sensor and ads start, since both read them.
 */
package com.dravavel.shakeandetch;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravavel.shakeandetch.dialogs.CloseDialog;
import com.dravavel.shakeandetch.dialogs.LoadDialog;
import com.dravavel.shakeandetch.dialogs.MenuDialog;
import com.dravavel.shakeandetch.dialogs.SaveDialog;
import com.dravavel.shakeandetch.dialogs.SettingsDialog;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ShakeAndEtchActivity extends FragmentActivity implements View.OnTouchListener,
		SaveDialog.SaveDialogListener, SettingsDialog.SettingsDialogListener, CloseDialog.CloseDialogListener,
		MenuDialog.MenuDialogListener, LoadDialog.LoadDialogListener {

	// enums
	private enum State {
		/**
		 * STILL waits for a jolt, FIRST_SHAKE is a 500 ms trial window, and SHAKING emits shakes
		 * until the motion dies down.
		 */
		STILL, FIRST_SHAKE, SHAKING
	};

	// statics
	public static final int adNetwork = 0;
	public static final int AD_ADMOB = 0;

	// public
	public static GameTable gameTable;
	public static Saver saver;

	public Vibrator vibrator;

	public int displayWidth;
	public int displayHeight;
	public float displayDensity;

	// private
	private AdView adView;
	private FragmentManager fm = getSupportFragmentManager();

	/**
	 * Each flag stops a second copy of its dialog from opening; it is set on show and cleared by
	 * the matching onFinish callback.
	 */
	private boolean closeDialogOpen = false;
	private boolean menuDialogOpen = false;
	private boolean settingsDialogOpen = false;
	private boolean saveDialogOpen = false;
	private boolean loadDialogOpen = false;

	// sensor stuffs
	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	private State state;
	/**
	 * lastStill marks the start of the current trial window, and lastShake marks the time of the
	 * last shake sent to the board.
	 */
	private Calendar lastShake = Calendar.getInstance();
	private Calendar lastStill = Calendar.getInstance();

	/**
	 * Sum of absolute filtered values and their count since the last reset; getAverageAcc divides
	 * them.
	 */
	private float accSum = 0;
	private int accCount = 0;

	// sensor listener
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector; a device at rest reads about gravity, 9.81.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// High-pass step: a steady reading gives delta 0, so mAccel decays by 0.9 per event. A
			// jump of 6 from rest gives mAccel 6, which passes the STILL threshold of 5.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter

			Calendar now = Calendar.getInstance();

			// Added before the switch, so accCount is at least 1 whenever the switch reads the
			// average.
			setAcc(mAccel);

			switch (state) {
			case STILL:
				if (mAccel > 5) {
					state = State.FIRST_SHAKE;
					lastStill = Calendar.getInstance();
					resetAverageAcc();
				}
				break;
			case FIRST_SHAKE:
				// After 500 ms the average over the window decides. Above 4, shaking starts, and
				// lastShake is set to the window start so the next event is already more than 200
				// ms past it and can shake at once.
				if (now.getTimeInMillis() - lastStill.getTimeInMillis() > 500) {
					if (getAverageAcc() > 4) {
						state = State.SHAKING;
						lastShake = lastStill;
					} else {
						state = State.STILL;
					}
					// Clearing here makes each window average only its own samples.
					resetAverageAcc();
				}
				break;
			case SHAKING:
				// lastShake moves on with each shake, so shakes come at most once every 200 ms
				// while the average stays above 3.
				if (now.getTimeInMillis() - lastShake.getTimeInMillis() > 200) {
					if (getAverageAcc() > 3) {
						lastShake = now;
						// The average over the last window is passed as the strength of the shake.
						gameTable.shake(getAverageAcc());
						FlurryAgent.logEvent("Shake_real");
					} else {
						state = State.STILL;
					}
					resetAverageAcc();
				}
				break;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Must come before loadAds, which sizes the banner from displayWidth and displayDensity.
		initDisplayDimensions();

		// instance vibrator
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// INSTANCE GAMETABLE
		gameTable = (GameTable) findViewById(R.id.gameTable);
		gameTable.setOnTouchListener(this);
		gameTable.setVibrator(vibrator);
		gameTable.initDisplayDimensions();
		
		// Logs used heap before and after addTable to show what the table costs in memory.
		Log.e("PAMAT", "Before table: " + Long.toString(getUsedMemorySize()));
		gameTable.addTable();
		Log.e("PAMAT", "After table: " + Long.toString(getUsedMemorySize()));		
		
		saver = new Saver(this);

		// INIT SENSOR
		initSensor();

		// INIT ADS
		loadAds();
		
		Log.e("PAMAT", "After ADS: " + Long.toString(getUsedMemorySize()));		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a switch to landscape triggers a relayout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			reLayout();
		}
	}

	public void reLayout() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initDisplayDimensions();
			gameTable.initDisplayDimensions();
			gameTable.layoutTable();
			// loadAds builds a new AdView for the new size, so the one it replaces is destroyed and
			// taken out of the banner container first.
			if (adView != null) {
				adView.destroy();
				gameTable.banner.removeView(adView);
			}
			loadAds();
		}
	}

	@SuppressWarnings("deprecation")
	private void initDisplayDimensions() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Width and height are in pixels; the density lets loadAdMobAds convert the width to dp.
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		displayDensity = metrics.density;
	}

	private void initSensor() {
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		// Both start at gravity so the first reading's delta is near zero; otherwise the full
		// gravity value would pass the threshold of 5 and start a shake at once.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		state = State.STILL;
		lastStill = Calendar.getInstance();
	}

	private void loadAds() {
		switch (adNetwork) {
		case AD_ADMOB:
			loadAdMobAds();
			break;
		}
	}

	private void loadAdMobAds() {
		// Width in dp. For example, 1280 px at density 2 gives 640 dp, which is below 728 but at
		// least 468, so FULL_BANNER is chosen.
		int adWidth = (int) (displayWidth / displayDensity);
		AdSize adSize;

		if (adWidth >= 728)
			adSize = AdSize.LEADERBOARD;
		else if (adWidth >= 468)
			adSize = AdSize.FULL_BANNER;
		else
			adSize = AdSize.BANNER;

		adView = new AdView(this);
		adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		adView.setAdSize(adSize);

		RelativeLayout adOuter = (RelativeLayout) findViewById(R.id.adBanner);
		adOuter.addView(adView);

		// Hue 0 selects the fixed palette for the first request.
		loadAdMobHue(0);
	}

	/**
	 * Builds AdMob extras with hex colour strings and loads a new ad into adView, so loadAds must
	 * have created adView first. A nonzero hue shifts two base colours and sets four keys; the hue
	 * 0 branch sets six fixed keys.
	 */
	public void loadAdMobHue(int hue) {
		Bundle bundle = new Bundle();
		AdMobExtras extras = new AdMobExtras(bundle);
		if (hue == 0) {
			bundle.putString("color_bg", "b40f08");
			bundle.putString("color_bg_top", "000000");
			bundle.putString("color_border", "b40f08");
			bundle.putString("color_link", "f0e9de");
			bundle.putString("color_text", "FFFFFF");
			bundle.putString("color_url", "f0e9de");
		} else {
			bundle.putString(
					"color_bg",
					ColorManipulator.colorToHex(ColorManipulator.changeHue(Color.parseColor("#b40f08"), hue)));
			bundle.putString(
					"color_border",
					ColorManipulator.colorToHex(ColorManipulator.changeHue(Color.parseColor("#b40f08"), hue)));
			bundle.putString("color_link",
					ColorManipulator.colorToHex(ColorManipulator.changeHue(Color.parseColor("#f0e9de"), hue)));
			bundle.putString("color_url",
					ColorManipulator.colorToHex(ColorManipulator.changeHue(Color.parseColor("#f0e9de"), hue)));
		}

		AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(extras).build();

		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Log.e("PAMAT", "Start: " + Long.toString(getUsedMemorySize()));		
		
		EasyTracker.getInstance(this).activityStart(this);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Used heap is total minus free memory; -1 is returned if the runtime query throws.
	 */
	public static long getUsedMemorySize() {

	    long freeSize = 0L;
	    long totalSize = 0L;
	    long usedSize = -1L;
	    try {
	        Runtime info = Runtime.getRuntime();
	        freeSize = info.freeMemory();
	        totalSize = info.totalMemory();
	        usedSize = totalSize - freeSize;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return usedSize;
	}
	
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Registers again because onStop unregisters the listener.
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	private void resetAverageAcc() {
		accCount = 0;
		accSum = 0;
	}

	private void setAcc(float acc) {
		accSum += Math.abs(acc);
		accCount++;
	}

	private float getAverageAcc() {
		// Returns the mean absolute filtered value over the current window.
		return accSum / accCount;
	}

	public void showCloseDialog() {
		if (!closeDialogOpen) {
			// Board touches stay off until onFinishCloseDialog turns them back on.
			gameTable.disableTouches();

			CloseDialog closeDialog = new CloseDialog();
			closeDialog.show(fm, "fragment_close");
			closeDialogOpen = true;
			FlurryAgent.logEvent("Close_dialog");
		}
	}

	public void showMenuDialog() {
		gameTable.disableTouches();
		if (!menuDialogOpen) {
			MenuDialog menuDialog = new MenuDialog();
			menuDialog.show(fm, "fragment_menu");
			menuDialogOpen = true;
			FlurryAgent.logEvent("Menu");
		}
	}

	public void showSettingsDialog() {
		if (!settingsDialogOpen) {
			gameTable.disableTouches();
			SettingsDialog settingsDialog = new SettingsDialog();
			settingsDialog.show(fm, "fragment_settings");
			settingsDialogOpen = true;
			FlurryAgent.logEvent("Menu_Settings");
		}
	}

	public void showSaveDialog() {
		if (!saveDialogOpen) {
			gameTable.disableTouches();
			SaveDialog saveDialog = new SaveDialog();
			saveDialog.show(fm, "fragment_save");
			saveDialogOpen = true;
			FlurryAgent.logEvent("Menu_Save");
		}

	}

	public void showLoadDialog() {
		if (!loadDialogOpen) {
			gameTable.disableTouches();
			LoadDialog loadDialog = new LoadDialog();
			loadDialog.show(fm, "fragment_load");
			loadDialogOpen = true;
			FlurryAgent.logEvent("Menu_Load");
		}
	}

	public void share() {
		FlurryAgent.logEvent("Menu_Share");
		gameTable.share();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every activity result, whatever the request or result code.
		gameTable.cleanShared();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		// Back always asks through the close dialog instead of leaving directly.
		case KeyEvent.KEYCODE_BACK:
			showCloseDialog();
			break;
		case KeyEvent.KEYCODE_MENU:
			showMenuDialog();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to the board first, and the menu opens if the board reports a menu
		// request; returning true consumes all touches.
		gameTable.onTouchEvent(event);
		if (gameTable.menuCalled())
			showMenuDialog();

		return true;
	}

	@Override
	public void onFinishCloseDialog(int id) {
		gameTable.enableTouches();
		closeDialogOpen = false;
		if (id == R.id.btn_rate) {
			FlurryAgent.logEvent("Rate");
		}
	}

	@Override
	public void onFinishMenuDialog(int id) {
		gameTable.enableTouches();
		menuDialogOpen = false;
		if (id == R.id.btn_clear) {
			FlurryAgent.logEvent("Shake_button");
		}
	}

	@Override
	public void onFinishSettingsDialog(int id) {
		gameTable.enableTouches();
		settingsDialogOpen = false;

		Map<String, String> settingsParams = new HashMap<String, String>();

		// Maps the zoom constant to L, M or S; if none matches, the Size key is left out of the
		// event.
		if (GameTable.zoom == GameTable.ZOOM_IN) {
			settingsParams.put("Size", "L");
		} else if (GameTable.zoom == GameTable.ZOOM_NORMAL) {
			settingsParams.put("Size", "M");
		} else if (GameTable.zoom == GameTable.ZOOM_OUT) {
			settingsParams.put("Size", "S");
		}

		// The vibration setting is read from gameTable after the dialog closes, so the event
		// records the value the dialog left behind.
		settingsParams.put("Vibrations", gameTable.isVibrationEnabled() ? "ON" : "OFF");

		FlurryAgent.logEvent("Settings", settingsParams);
	}

	@Override
	public void onFinishSaveDialog() {
		gameTable.enableTouches();
		saveDialogOpen = false;
	}

	@Override
	public void onFinishLoadDialog() {
		gameTable.enableTouches();
		loadDialogOpen = false;
	}

}
