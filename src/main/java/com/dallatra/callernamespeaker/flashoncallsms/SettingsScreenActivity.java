/*
 * Settings screen with three on/off toggles for flash in normal, vibration and silent modes, each
 * stored as a boolean through PrefsManager. onCreate starts the banner and interstitial ads, then
 * sets each toggle image from its stored value; missing keys read as on. Each toggle handler reads
 * the current value, writes its negation, swaps the image and shows a toast. The image therefore
 * tracks the stored value as long as onCreate set them in step. Back shows a loaded interstitial,
 * and flashTest opens FlashTestActivity.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallatra.callernamespeaker.R;
import com.dallatra.callernamespeaker.c.CommonUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsScreenActivity extends Activity {

	private ImageView flashOnNormalButton;
	private ImageView flashOnVibrationButton;
	private ImageView flashOnSilentButton;
	private InterstitialAd interstitialAd;

	// show interstitial ad ---------------------------------
	public void showInterstitialAd() {
		// Shows the interstitial only if it has loaded and CommonUtils reports the app in the
		// foreground; otherwise nothing happens.
		Log.d("pack name ---- ", "+ " + getPackageName() + "-- "
				+ CommonUtils.isAppInForeground(this, getPackageName()));

		if (interstitialAd.isLoaded()) {
			if (CommonUtils.isAppInForeground(this, getPackageName())) {
				interstitialAd.show();
			}
		}
	}

	/**
	 * Reads the stored value, writes its negation under isFlashOnNormal2, then sets the image and
	 * toast to match the new value: a stored true becomes false and shows the off image.
	 */
	public void flashOnNormalOnOff(View v) {
		if (PrefsManager.getInstance(getApplicationContext()).getBoolean(
				"isFlashOnNormal2")) {
			PrefsManager.getInstance(getApplicationContext()).setBoolean(
					"isFlashOnNormal2", false);
			flashOnNormalButton.setImageResource(R.drawable.off_button);
			Toast.makeText(getApplicationContext(),
					"Flash on Normal disable ..", Toast.LENGTH_SHORT).show();
		} else {
			PrefsManager.getInstance(getApplicationContext()).setBoolean(
					"isFlashOnNormal2", true);
			flashOnNormalButton.setImageResource(R.drawable.on_button);
			Toast.makeText(getApplicationContext(), "Flash on Normal enable ..",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flip for isFlashOnSilent2; a missing key reads true, so the first tap turns it off.
	 */
	public void flashOnSilentOnOff(View v) {
		if (PrefsManager.getInstance(getApplicationContext()).getBoolean(
				"isFlashOnSilent2")) {
			PrefsManager.getInstance(getApplicationContext()).setBoolean(
					"isFlashOnSilent2", false);
			flashOnSilentButton.setImageResource(R.drawable.off_button);
			Toast.makeText(getApplicationContext(),
					"Flash on Silent disable ..", Toast.LENGTH_SHORT).show();
		} else {
			PrefsManager.getInstance(getApplicationContext()).setBoolean(
					"isFlashOnSilent2", true);
			flashOnSilentButton.setImageResource(R.drawable.on_button);
			Toast.makeText(getApplicationContext(), "Flash on Silent enable ..",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Flips isFlashOnVibration2; each tap costs one read and one committed write.
	 */
	public void flashOnVibrationOnOff(View v) {
		if (PrefsManager.getInstance(getApplicationContext()).getBoolean(
				"isFlashOnVibration2")) {
			PrefsManager.getInstance(getApplicationContext()).setBoolean(
					"isFlashOnVibration2", false);
			flashOnVibrationButton.setImageResource(R.drawable.off_button);
			Toast.makeText(getApplicationContext(),
					"Flash on Vibration disable ..", Toast.LENGTH_SHORT).show();
		} else {
			PrefsManager.getInstance(getApplicationContext()).setBoolean(
					"isFlashOnVibration2", true);
			flashOnVibrationButton.setImageResource(R.drawable.on_button);
			Toast.makeText(getApplicationContext(),
					"Flash on Vibration enable ..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens FlashTestActivity using the application context.
	 */
	public void flashTest(View v) {
		startActivity(new Intent(getApplicationContext(),
				FlashTestActivity.class));
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the screen before the ad is attempted.
		super.onBackPressed();
		showInterstitialAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_screen);

		// The interstitial is requested at creation, with the emulator registered as a test
		// device.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		AdRequest.Builder adReqBuilder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adReq = adReqBuilder.build();
		interstitialAd.loadAd(adReq);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});

		final AdView adView = (AdView) findViewById(R.id.adView);
		// The banner stays hidden until its ad loads.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adView.requestLayout();
			}
		});
		adView.loadAd((new AdRequest.Builder()).build());

		Typeface.createFromAsset(getAssets(), "header.ttf");
		Typeface.createFromAsset(getAssets(), "body.ttf");

		flashOnNormalButton = (ImageView) findViewById(R.id.flashOnNormalOnOff);
		flashOnVibrationButton = (ImageView) findViewById(R.id.flashOnVibrationOnOff);
		flashOnSilentButton = (ImageView) findViewById(R.id.flashOnSilentOnOff);

		// Images start from the stored values; with nothing stored, all three show on, which
		// matches what the toggles will read.
		if (PrefsManager.getInstance(getApplicationContext()).getBoolean(
				"isFlashOnNormal2")) {
			flashOnNormalButton.setImageResource(R.drawable.on_button);

		} else {
			flashOnNormalButton.setImageResource(R.drawable.off_button);
		}

		if (PrefsManager.getInstance(getApplicationContext()).getBoolean(
				"isFlashOnVibration2")) {
			flashOnVibrationButton.setImageResource(R.drawable.on_button);

		} else {
			flashOnVibrationButton.setImageResource(R.drawable.off_button);
		}

		if (PrefsManager.getInstance(getApplicationContext()).getBoolean(
				"isFlashOnSilent2")) {
			flashOnSilentButton.setImageResource(R.drawable.on_button);
		} else {
			flashOnSilentButton.setImageResource(R.drawable.off_button);
		}

	}

}
