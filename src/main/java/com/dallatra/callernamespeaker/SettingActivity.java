/*
 * Lets the user switch the caller name announcer on or off and tune it: the enable toggle records
 * the choice in Settings2 and starts or stops RegisterListenerService through CommonUtils, two
 * check boxes store repeat and lower-ringtone flags, and three buttons open one shared edit dialog
 * for the text spoken before or after the name and for the initial delay. onCreate loads an
 * interstitial and a banner, binds the views, attaches listeners, then sets the widgets from the
 * service state and stored values. A pager sized to its tallest page shows one page per promoted
 * app with a dots indicator.
 */
package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dallatra.callernamespeaker.a.AdConfig;
import com.dallatra.callernamespeaker.c.CommonUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Vector;

public class SettingActivity extends Activity {

	private ImageView manageBeforeButton;
	private ImageView manageAfterButton;
	private ImageView manageDelayButton;
	private CheckBox repeatCheckBox;
	private CheckBox lowerRingCheckBox;
	private ToggleButton enableToggle;

	/**
	 * Mode codes passed to showMessageDialog to choose which setting the dialog reads and writes.
	 */
	private final int modeBefore = 1;
	private final int modeAfter = 2;
	private final int modeDelay = 3;

	private InterstitialAd interstitialAd;

	private AddDotsView dotsView;
	private int screenWidth;
	private int screenHeight;
	private ViewPager viewPager;
	/**
	 * Builds a dialog around one EditText prefilled from Settings2 for the chosen mode and saves
	 * the edited text on Ok; Cancel leaves every setting as it was. The default branch serves
	 * modeDelay and any other code, and restricts the keyboard to digits.
	 */
	private void showMessageDialog(String title, String message,
			final int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		String text;

		final EditText editText = new EditText(this);

		switch (mode) {
			case modeBefore:
				text = Settings2.getMsgBefore(this);

				break;
			case modeAfter:

				text = Settings2.getMsgAfter(this);
				break;
			default:
				// The delay is shown as text, so a stored 3 appears as 3 in the field.
				text = Settings2.getInitialDelay(this)+"";
				editText.setInputType(InputType.TYPE_CLASS_NUMBER );
				break;
		}

		editText.setText(text);
		builder.setView(editText);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The mode captured when the dialog was built decides where this text goes; before
				// and after messages are saved exactly as typed, even when blank.
				String message = editText.getText().toString();
				switch (mode) {
				case modeBefore:
					Settings2.setMsgBefore(SettingActivity.this, message);
					break;
				case modeAfter:
					Settings2.setMsgAfter(SettingActivity.this, message);
					break;
				default:
					try {
						// A typed 5 is stored as 5, the unit the dialog's prompt gives as seconds.
						int delay = Integer.parseInt(editText.getText().toString());

						Settings2.setInitialDelay(SettingActivity.this, delay);
					} catch (NumberFormatException ignored) {
						// empty or out-of-range input keeps the stored delay
					}
					break;

				}
			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	/**
	 * Builds one empty vertical page per AdConfig icon, hands the pages and screen size to
	 * PromoPagerAdapter, and marks page 0 in the dots view; viewPager, dotsView and the screen
	 * size must be set first.
	 */
	private void setupPager() {
		viewPager.setOffscreenPageLimit(1);
		
		Vector<LinearLayout> pages = new Vector<LinearLayout>();
		

		// Reorders in place the same shared AdConfig arrays that SMSSettingActivity also shuffles,
		// keeping each icon at the same index as its package.
		shuffle(AdConfig.adIcons, AdConfig.adPackages);

		for (int i = 0; i < AdConfig.adIcons.length; i++) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);

            pages.add(linearLayout);
		}
		
		PromoPagerAdapter mPagerAdapter = new PromoPagerAdapter(this, pages, screenWidth, screenHeight);
		viewPager.setAdapter(mPagerAdapter);
		showPage(0);
		
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				// Keeps the dots view in step when the user swipes to another page.
				showPage(page);
			}
		});

		
	}


	/**
	 * The toggle reflects whether RegisterListenerService is running, not a stored flag; the boxes
	 * come from Settings2. onCreate calls this after setupListeners, so any setChecked that
	 * changes a widget's state runs its listener, which writes that value back and, for the
	 * toggle, calls the service start or stop helper.
	 */
	private void loadToggleStates() {
		enableToggle.setChecked(CommonUtils.isServiceRunning(this,
                RegisterListenerService.class.getName()));
		repeatCheckBox.setChecked(Settings2
				.isRepeatSpeaker(this));

		lowerRingCheckBox.setChecked(Settings2.isLowerRingtone(this));

	}

	private void setupListeners() {
		enableToggle
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching on stores true and calls CommonUtils.startServiceIfStopped for
						// RegisterListenerService; switching off stores false and calls
						// stopServiceIfRunning.
						if (isChecked) {
							CommonUtils.isServiceRunning(getApplicationContext(), RegisterListenerService.class.getName());
							Settings2.setEnableCallConfirm(SettingActivity.this, true);
							CommonUtils.startServiceIfStopped(getApplicationContext(),
				                    RegisterListenerService.class);

						} else {
							CommonUtils.isServiceRunning(getApplicationContext(),
                                    RegisterListenerService.class.getName());
							Settings2.setEnableCallConfirm(SettingActivity.this, false);
							CommonUtils.stopServiceIfRunning(getApplicationContext(),
				                    RegisterListenerService.class);

						}

					}
				});

		// Each check box writes its new state to Settings2 as soon as it changes.
		repeatCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Settings2.setRepeatSpeaker(
                                SettingActivity.this,
                                isChecked);
					}
				});

		lowerRingCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Settings2.setLowerRingtone(
                                SettingActivity.this,
                                isChecked);

					}
				});

		
		
		
		
		// All three buttons share showMessageDialog and differ only in their titles and the mode
		// code.
		manageAfterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMessageDialog("Message After Caller Name",
						"Message to be played after caller name", modeAfter);
			}
		});

		manageBeforeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMessageDialog("Message Before Caller Name",
						"Message to be played before caller name", modeBefore);
			}
		});

		
		manageDelayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMessageDialog("Intial Delay Before Caller Name",
						"Enter initial delay before start speaking caller name (in seconds)", modeDelay);
			}
		});

		

	}

	/**
	 * Shows the ad only when it has loaded and CommonUtils reports this package as in the
	 * foreground; the log line records that check on each call.
	 */
	public void showInterstitialAd() {
		Log.d("pack name ---- ", "+ " + this.getPackageName() + "-- " + CommonUtils.isAppInForeground(this, this.getPackageName()));
		
		if (interstitialAd.isLoaded() && CommonUtils.isAppInForeground(this, this.getPackageName())) {
			interstitialAd.show();
		}
	}


	public void showPage(int page) {
		dotsView.setCurrentPage(page);
	}
	
	/**
	 * Fisher–Yates shuffle using one set of swaps for both arrays, so an icon and its package stay
	 * at equal indexes. For length 3, i=2 swaps slot 2 with a random slot from 0 to 2, then i=1
	 * swaps slot 1 with slot 0 or 1. array2 must be at least as long as array1.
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
	public void onBackPressed() {
		// The activity is finished first and the interstitial is then shown if ready; the default
		// back handling is not called.
		finish();
		showInterstitialAd();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_activiy);

		// Starts loading the interstitial at creation so it can be ready by the time the user
		// backs out; the request marks the emulator as a test device.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		// Load the intstitial ad
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});


		// Unlike SMSSettingActivity, the banner gets no listener here and keeps whatever
		// visibility the layout gives it.
		AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest2 = new AdRequest.Builder().build();
		adView.loadAd(adRequest2);

		manageBeforeButton = (ImageView) this
				.findViewById(R.id.btnManageMsgBefore);
		manageAfterButton = (ImageView) this
				.findViewById(R.id.btnManageMsgAfter);
		manageDelayButton = (ImageView) this
				.findViewById(R.id.btnManageInitialDelay);
		enableToggle = (ToggleButton) this.findViewById(R.id.toggleButtonEnable);
		repeatCheckBox = (CheckBox) this.findViewById(R.id.checkBoxRepeat);
		lowerRingCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxLowerRing);



		setupListeners();
		loadToggleStates();
		
		
		
		// ViewPager code
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Full display size in pixels, passed to PromoPagerAdapter by setupPager.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		// pager that takes the height of its tallest page
		viewPager = new ViewPager(this) {

			// Measures each attached page with unlimited height and fixes the pager at the tallest
			// one, so pages of 120 and 200 pixels give a pager exactly 200 high and no pages give
			// 0.
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int maxChildHeight = 0;
				for(int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int th = child.getMeasuredHeight();
					if(th > maxChildHeight) maxChildHeight = th;
				}
				
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
		        
		        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			
		};
		
		LinearLayout linearLayoutForPager = (LinearLayout)findViewById(R.id.llForPager);
		linearLayoutForPager.addView(viewPager);
		
		// dotsView must be found before setupPager, which calls showPage(0) on it.
		dotsView = (AddDotsView) findViewById(R.id.addDotsView1);
		setupPager();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_setting_activiy, menu);
		return true;
	}

}
