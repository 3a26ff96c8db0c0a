/*
 * Shows the SMS announcement settings: a toggle and four check boxes mirror values kept in
 * SmsPreferences, and each change is written straight back. onCreate loads a banner and an
 * interstitial ad, binds the views, copies stored values into them before attaching listeners,
 * then asks the platform whether text-to-speech voice data is installed. onActivityResult offers
 * to install that data or closes the screen. A pager sized to its tallest page holds one page per
 * promoted app, with the dots view following the selected page, and the interstitial is offered
 * when the user backs out.
 */
package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dallatra.callernamespeaker.a.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Vector;

public class SMSSettingActivity extends Activity {

	private ToggleButton enableToggle;
	private CheckBox vibrationCheckBox;
	private CheckBox markReadCheckBox;
	private CheckBox readSenderCheckBox;
	private CheckBox readContentCheckBox;
	private ImageView quickTemplateButton;

	private InterstitialAd interstitialAd;

	private AddDotsView dotsView;
	private int screenWidth;
	private int screenHeight;
	private ViewPager viewPager;

	/**
	 * Builds one empty vertical page per entry in AdConfig.adIcons after shuffling the icon and
	 * package arrays together, hands the pages and the screen size to PromoPagerAdapter, and marks
	 * page 0 in the dots view. viewPager, dotsView, screenWidth and screenHeight must already be
	 * set, which onCreate does before calling this.
	 */
	private void setupPager() {
		// Keeps one page on each side of the current one attached, so onMeasure only sees those
		// pages when sizing the pager.
		viewPager.setOffscreenPageLimit(1);

		Vector<LinearLayout> pages = new Vector<LinearLayout>();

		// The shared AdConfig arrays are reordered in place, so the new order stays in them for
		// any later reader, and icon i still belongs with package i.
		shuffle(AdConfig.adIcons, AdConfig.adPackages);

		for (int i = 0; i < AdConfig.adIcons.length; i++) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			pages.add(linearLayout);
		}

		PromoPagerAdapter mPagerAdapter = new PromoPagerAdapter(
				this, pages, screenWidth, screenHeight);
		viewPager.setAdapter(mPagerAdapter);
		showPage(0);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int page, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				// Keeps the dots view in step when the user swipes to another page.
				showPage(page);
			}
		});

	}

	/**
	 * Starts loading the interstitial at creation so it can be ready when onBackPressed calls
	 * showInterstitialAd; the request marks the emulator as a test device.
	 */
	private void loadInterstitialAd() {

		// load AdMOB Ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd
				.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		// Load the intstitial ad
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}


    /**
     * onCreate calls this before setupListeners, so these setChecked calls cannot reach listeners
     * that would write the same values back to SmsPreferences.
     */
    private void loadCheckBoxStates() {
        enableToggle.setChecked(SmsPreferences.isEnableSmsPopup(this));
		vibrationCheckBox.setChecked(SmsPreferences.isVibrateOnSms(this));
		markReadCheckBox.setChecked(SmsPreferences.isMarkRead(this));
		readSenderCheckBox.setChecked(SmsPreferences.isReadSender(this));
		readContentCheckBox.setChecked(SmsPreferences.isReadContent(this));

    }

	/**
	 * Asks the speech engine whether its voice data is present; the answer comes back to
	 * onActivityResult under request code 1111, which must match the check there.
	 */
	private void checkTtsData() {
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);  
		startActivityForResult(checkTTSIntent, 1111);
	}


	private void installTtsData() {
		Intent installTTSIntent = new Intent();
		installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		startActivity(installTTSIntent);
	}

	private void setupListeners() {
		// The toggle flips the stored flag on each click rather than reading its own checked
		// state, so it relies on loadCheckBoxStates having set it from that same stored value.
		enableToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SmsPreferences.setEnableSmsPopup(
                        SMSSettingActivity.this,
                        !SmsPreferences.isEnableSmsPopup(SMSSettingActivity.this));
			}
		});

		quickTemplateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SMSSettingActivity.this, QuickTemplateActivity.class);
				startActivity(intent);
			}
		});

		// Each check box writes its new state to SmsPreferences as soon as it changes; there is no
		// separate save step.
		vibrationCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SmsPreferences.setVibrateOnSms(SMSSettingActivity.this,
								isChecked);
					}
				});


		markReadCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SmsPreferences.setMarkRead(SMSSettingActivity.this,
								isChecked);
					}
				});


		
		readSenderCheckBox
		.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SmsPreferences.setReadSender(SMSSettingActivity.this,
						isChecked);
			}
		});

		
		readContentCheckBox
		.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SmsPreferences.setReadContent(SMSSettingActivity.this,
						isChecked);
			}
		});


	}

	public void showInterstitialAd() {
		// Does nothing while the ad is still loading or has failed to load.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	public void showPage(int page) {
		dotsView.setCurrentPage(page);
	}


	/**
	 * Fisher–Yates shuffle applied to two parallel arrays with the same swaps, so entries at equal
	 * indexes stay paired. For length 3, i=2 swaps slot 2 with a random slot from 0 to 2, then i=1
	 * swaps slot 1 with slot 0 or 1. array2 must be at least as long as array1; arrays of length 0
	 * or 1 are left unchanged.
	 */
	public void shuffle(int[]array1, String[] array2) {
		Random rnd = new Random();
		for (int i = array1.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			int icon = array1[index];
			array1[index] = array1[i];
			array1[i] = icon;

			String packageName = array2[index];
			array2[index] = array2[i];
			array2[i] = packageName;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when a request made with ExitActivity.RESULT_RESERVED reports
		// RESULT_EXIT; the speech check below is tested independently.
		if(requestCode == ExitActivity.RESULT_RESERVED && resultCode == ExitActivity.RESULT_EXIT){

			this.finish();
		}

		if (requestCode == 1111) {
			// Any answer other than a pass, including a cancelled check, brings up the install
			// dialog.
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SMSSettingActivity.this);
				builder.setTitle("TTS ERROR");
				builder.setMessage("Insall Text To Speech!");
				builder.setPositiveButton("Install",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								installTtsData();

							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining the install closes this settings screen.
								finish();

							}
						});
				builder.show();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Shows the interstitial if it is ready, before the default back handling closes the
		// activity.
		showInterstitialAd();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_settings_new);

		// load Ad from ADMOB
		loadInterstitialAd();


		final AdView adView = (AdView) findViewById(R.id.adView);
		// The banner is made visible only once an ad has loaded.
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		enableToggle = (ToggleButton) this.findViewById(R.id.enableButton);
		quickTemplateButton = (ImageView) this
				.findViewById(R.id.manageQuickTempButton);
		vibrationCheckBox = (CheckBox) this.findViewById(R.id.checkBoxenableVibration);

		
		
		markReadCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxMarkRead);
		readSenderCheckBox = (CheckBox) this
		.findViewById(R.id.checkReadSMSsender);
		
		readContentCheckBox = (CheckBox) this
				.findViewById(R.id.checkReadSMSContent);
		
		
		loadCheckBoxStates();
		setupListeners();
		checkTtsData();

		// ViewPager code

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Full display size in pixels, passed to PromoPagerAdapter by setupPager.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// pager that takes the height of its tallest page
		viewPager = new ViewPager(this) {

			// Measures every attached page with unlimited height and forces the pager to exactly
			// the tallest result. With pages of 120 and 200 pixels the pager becomes 200 high;
			// with no pages attached it gets height 0.
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int maxChildHeight = 0;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.measure(widthMeasureSpec,
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int th = child.getMeasuredHeight();
					if (th > maxChildHeight)
						maxChildHeight = th;
				}

				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight,
						MeasureSpec.EXACTLY);

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};

		LinearLayout linearLayoutForPager = (LinearLayout) findViewById(R.id.llForPager);
		linearLayoutForPager.addView(viewPager);

		// dotsView must be found before setupPager, which calls showPage(0) on it.
		dotsView = (AddDotsView) findViewById(R.id.addDotsView1);
		setupPager();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
