/*
 * Lets the user try the blink timing and flash mode that the SMS flash service uses. Seek bars set
 * the on and off durations in 10 ms steps, and the two medium buttons choose torch or flash-on
 * mode. The start/stop button opens the camera and calls toggleFlash, which keeps rescheduling
 * itself through blinkRunnable until stopFlash removes it and releases the camera. The mode is
 * saved as soon as it is picked, but the times only when the user leaves with back. onPause stops
 * any running test.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatra.callernamespeaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class FlashTestActivity extends Activity {
	private ImageView medium1Button;
	private ImageView medium2Button;
	private SeekBaarCustom flashOnSeekBar;
	private SeekBaarCustom flashOffSeekBar;
	private TextView flashOnDisplay;
	private TextView flashOffDisplay;
	private ImageView startStopButton;
	private Parameters cameraParameters;
	/**
	 * Phase lengths in milliseconds, loaded from preferences in onCreate and changed by the seek
	 * bars.
	 */
	public int flashOnTime = 200;
	public int flashOffTime = 1000;
	private Camera camera = null;
	private boolean useTorch = true;
	/**
	 * True from a successful camera open in startStopFlashTest until the next stopFlash; it
	 * decides what the button does.
	 */
	private boolean testRunning = false;
	private boolean flashOn = false;

	private Handler handler = new Handler();

	/**
	 * Shows the help dialog 250 ms after the call, through a handler of its own. Cancel and
	 * outside-touch are turned off, so the dialog closes only through its OK button.
	 */
	private void showHelpDialog() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(FlashTestActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.diilog_flash_test);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				TextView tv = (TextView) dialog.findViewById(R.id.helpFlashTest);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				tv.setMovementMethod(new ScrollingMovementMethod());
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}, 250);

	}

	/**
	 * Toggles the test. If the camera cannot be opened, the exception is logged, testRunning stays
	 * false and the button keeps its start image.
	 */
	public void startStopFlashTest(View view) {
		if (testRunning) {
			stopFlash();
		} else {
			try {
				camera = Camera.open();
				cameraParameters = camera.getParameters();
				try {
					camera.setPreviewTexture(new SurfaceTexture(0));
				} catch (IOException e) {
					e.printStackTrace();
				}
				testRunning = true;
				startStopButton.setImageResource(R.drawable.flash_test_stop_test);
				toggleFlash();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Also called when no test is running, in which case only the button image and flags are
	 * reset. Callbacks are removed before release so blinkRunnable cannot toggle a released
	 * camera.
	 */
	private void stopFlash() {
		testRunning = false;
		startStopButton.setImageResource(R.drawable.flash_test_start_test);

		handler.removeCallbacks(blinkRunnable);
		flashOn = false;
		if (camera != null) {
			Log.d("Camera Released ...", "Camera Released ...");
			camera.release();
			camera = null;
		}
	}

	/**
	 * Unlike the service's runnable it keeps no run count, so it toggles until stopFlash removes
	 * it.
	 */
	private Runnable blinkRunnable = new Runnable() {
		public void run() {
			toggleFlash();

		}
	};

	private void toggleFlash() {
		if (!flashOn) {
			if (camera != null) {
				if (useTorch) {
					Log.d("FLASH_MODE_TORCH ...", "FLASH_MODE_TORCH ...");
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				} else {
					Log.d("FLASH_MODE_ON ...", "FLASH_MODE_ON ...");
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_ON);
				}
				camera.setParameters(cameraParameters);
				camera.startPreview();
			}
			flashOn = true;
			// Each phase posts the next one; this chain is what keeps the blinking going.
			handler.postDelayed(blinkRunnable, flashOnTime);
		}

		else {
			try {
				if (camera != null) {
					Log.d("Flash Off ...", "Flash Off ...");
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParameters);
				}
			} catch (Exception e) {
			}
			flashOn = false;
			handler.postDelayed(blinkRunnable, flashOffTime);
		}

	}

	/**
	 * Writes the times under the keys that FlashNotifService_SMS reads for each SMS.
	 */
	private void saveFlashTimes() {
		PrefsManager.getInstance(getApplicationContext()).setInt("flashOnTime2", flashOnTime);
		PrefsManager.getInstance(getApplicationContext()).setInt("flashOffTime2", flashOffTime);
	}

	/**
	 * Called from the layout's back control and does the same as onBackPressed: save the times,
	 * release the camera, close.
	 */
	public void back(View view) {
		saveFlashTimes();
		stopFlash();
		finish();
	}

	/**
	 * Saves the torch choice at once, so it applies to the next SMS even if the user never presses
	 * back.
	 */
	public void medium1(View view) {
		PrefsManager.getInstance(getApplicationContext()).setBoolean("isMedium1_2", true);
		medium1Button.setImageResource(R.drawable.on_button);
		medium2Button.setImageResource(R.drawable.off_button);
		useTorch = true;
		Toast.makeText(getApplicationContext(), "Medium #1 selected ..", Toast.LENGTH_SHORT).show();
	}

	public void medium2(View view) {
		PrefsManager.getInstance(getApplicationContext()).setBoolean("isMedium1_2", false);
		medium2Button.setImageResource(R.drawable.on_button);
		medium1Button.setImageResource(R.drawable.off_button);
		useTorch = false;

		Toast.makeText(getApplicationContext(), "Medium #2 selected ..", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		saveFlashTimes();
		stopFlash();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_test);

		// The ad view stays hidden until an ad has loaded.
		final AdView adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adView.requestLayout();

			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Typeface.createFromAsset(getAssets(), "header.ttf");
		Typeface.createFromAsset(getAssets(), "body.ttf");
		medium1Button = (ImageView) findViewById(R.id.medium1);
		medium2Button = (ImageView) findViewById(R.id.medium2);
		flashOnSeekBar = (SeekBaarCustom) findViewById(R.id.seekFlashOnTime);
		flashOffSeekBar = (SeekBaarCustom) findViewById(R.id.seekFlashOffTime);
		flashOnDisplay = (TextView) findViewById(R.id.flashOnTimeDisplay);
		flashOffDisplay = (TextView) findViewById(R.id.flashOffTimeDisplay);
		startStopButton = (ImageView) findViewById(R.id.startStopFlashTest);
		showHelpDialog();

		// A stored 9999 becomes 500 ms, as in the service. Seek bar progress is the time divided
		// by ten, so 500 ms sets progress 50.
		flashOnTime = PrefsManager.getInstance(getApplicationContext()).getInt("flashOnTime2");
		flashOnTime = (flashOnTime == 9999) ? 500 : flashOnTime;
		flashOffTime = PrefsManager.getInstance(getApplicationContext()).getInt("flashOffTime2");
		flashOffTime = (flashOffTime == 9999) ? 500 : flashOffTime;
		flashOnSeekBar.setProgress(flashOnTime / 10);
		flashOffSeekBar.setProgress(flashOffTime / 10);
		flashOnDisplay.setText("" + flashOnTime);
		flashOffDisplay.setText("" + flashOffTime);

		if (PrefsManager.getInstance(getApplicationContext()).getBoolean("isMedium1_2")) {
			useTorch = true;
			medium1Button.setImageResource(R.drawable.on_button);
			medium2Button.setImageResource(R.drawable.off_button);
		} else {
			useTorch = false;
			medium2Button.setImageResource(R.drawable.on_button);
			medium1Button.setImageResource(R.drawable.off_button);
		}

		flashOnSeekBar.setOnProgressChangedListener(new SeekBaarCustom.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(int progress) {
				// Each progress step is ten milliseconds, with a 100 ms floor: progress 35 gives
				// 350 ms, and progress 4 gives 100 ms.
				if (progress >= 10) {
					flashOnTime = 10 * progress;
				} else {
					flashOnTime = 100;
				}

				flashOnDisplay.setText("" + flashOnTime);
			}
		});

		flashOffSeekBar.setOnProgressChangedListener(new SeekBaarCustom.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(int progress) {
				if (progress >= 10) {
					flashOffTime = 10 * progress;
				} else {
					flashOffTime = 100;
				}

				flashOffDisplay.setText("" + flashOffTime);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here releases the camera and clears the running state whenever the activity
		// leaves the foreground.
		stopFlash();
	}
}
