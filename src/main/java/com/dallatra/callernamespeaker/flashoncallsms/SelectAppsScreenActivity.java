/*
 * Screen where the user picks apps from two tabs, all apps and a social-only subset, both backed
 * by the same app vector and selection vector. onCreate starts ad loading and an AsyncTask. In the
 * background that task reads saved selections from preferences and lists the installed apps, then
 * it builds both list views on the UI thread. Checkbox changes in either tab edit the shared
 * selection vector directly. saveSelectedApps copies that vector into a string set under one
 * preferences key whenever the screen pauses, Back is pressed or save is called. Touch listeners
 * on the two tab images swap their images and which list container is visible.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatra.callernamespeaker.R;
import com.dallatra.callernamespeaker.c.CommonUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SelectAppsScreenActivity extends Activity {

	private ListView appListView;
	private ImageView socialAppsButton;
	private ImageView allAppsButton;
	private LinearLayout socialAppsList;
	private LinearLayout allAppsList;

	private Typeface bodyTypeface;
	private TextView saveAppText;
	private InterstitialAd interstitialAd;
	private ProgressDialog progressDialog;

	/**
	 * Shared by both adapters, which add and remove entries as checkboxes change; it is loaded
	 * before the installed apps so they can be ordered by it.
	 */
	private Vector<String> selectedPackages = new Vector<String>();
	private Vector<AppInfo> appInfos = new Vector<AppInfo>();
	private static Vector<String> unusedApps = new Vector<String>();

	/**
	 * Returns false, so every installed application is listed.
	 */
	private boolean shouldSkipApp(ApplicationInfo info) {

		return false;
	}

	/**
	 * Replaces the social tab's content with a fresh list over the same vectors; appListView ends
	 * up pointing at whichever tab was built last.
	 */
	private void showSocialApps() {
		socialAppsList.removeAllViews();
		appListView = new ListView(SelectAppsScreenActivity.this);
		appListView.setAdapter(new AppListAdapter(
				SelectAppsScreenActivity.this, R.layout.single_app_list_layout,
				appInfos, selectedPackages, true));
		socialAppsList.addView(appListView);
	}

	/**
	 * Runs on the loader's background thread and fills appInfos in place.
	 */
	private void loadInstalledApps() {
		appInfos.clear();
		PackageManager pm = getPackageManager();

		@SuppressWarnings("rawtypes")
		List packageNames = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		Log.d("   ", "   ");

		for (@SuppressWarnings("rawtypes")
		Iterator iterator = packageNames.iterator(); iterator.hasNext();) {
			ApplicationInfo appInfo = (ApplicationInfo) iterator.next();
			if (shouldSkipApp(appInfo))
				continue;
			AppInfo info = new AppInfo();
			// Concatenating with an empty string turns the CharSequence label into a String.
			info.setLabel("" + pm.getApplicationLabel(appInfo));
			info.setPackageName(appInfo.packageName);
			appInfos.add(info);
		}

		Log.d("   ", "   ");

		// move already selected apps to the top of the list
		for (int i = 0; i < appInfos.size(); i++) {
			// Removing at i and inserting at 0 shifts the earlier items right by one, so the item
			// after i stays at i+1 and none is skipped; selected apps end in reverse order:
			// [A,B,C] with A and C selected stays [A,B,C] at i=0, then becomes [C,A,B] at i=2.
			if (selectedPackages.contains(appInfos.get(i).getPackageName())) {
				AppInfo infoToMove = appInfos.get(i);
				appInfos.remove(i);
				appInfos.insertElementAt(infoToMove, 0);
			}
		}

	}

	/**
	 * Copies the vector into a HashSet, dropping duplicates and order, and commits it under
	 * selectedApps2.
	 */
	private void saveSelectedApps() {
		Set<String> myStringSet = new HashSet<String>();
		for (int i = 0; i < selectedPackages.size(); i++)
			myStringSet.add(selectedPackages.get(i));
		PrefsManager.getInstance(getApplicationContext()).setStringSet(
				"selectedApps2", myStringSet);

	}

	private void showAllApps() {
		allAppsList.removeAllViews();
		appListView = new ListView(SelectAppsScreenActivity.this);
		appListView.setAdapter(new AppListAdapter(
				SelectAppsScreenActivity.this, R.layout.single_app_list_layout,
				appInfos, selectedPackages, false));

		allAppsList.addView(appListView);
	}

	// show interstitial ad ---------------------------------
	public void showInterstitialAd() {
		// An ad is shown only once it has loaded and CommonUtils.isAppInForeground returns true
		// for this package; otherwise the call does nothing.
		Log.d("pack name ---- ", "+ " + getPackageName() + "-- "
				+ CommonUtils.isAppInForeground(this, getPackageName()));

		if (interstitialAd.isLoaded()) {
			if (CommonUtils.isAppInForeground(this, getPackageName())) {
				interstitialAd.show();
			}
		}
	}

	// -----load selected packages from shared preference
	protected void loadSelectedApps() {
		// Cleared first so a repeat load does not append the saved names a second time.
		selectedPackages.clear();
		Set<String> myStringSet = null;
		// A missing key yields null, which leaves the selection empty.
		if (PrefsManager.getInstance(getApplicationContext()).getStringSet(
				"selectedApps2") != null) {
			myStringSet = PrefsManager.getInstance(getApplicationContext())
					.getStringSet("selectedApps2");
			for (Iterator<String> iterator = myStringSet.iterator(); iterator
					.hasNext();)
				selectedPackages.add(iterator.next());
		}

		Log.d("selected apps..........", ".... " + selectedPackages.size());
	}

	@Override
	public void onBackPressed() {
		// Saves before finish, which is called in place of the superclass handler.
		saveSelectedApps();
		showInterstitialAd();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_apps_screen);

		// Requested at creation so it may be loaded by the time Back is pressed.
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
		// The banner stays hidden until its ad loads, then it is shown and laid out again.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adView.requestLayout();
			}
		});
		adView.loadAd((new AdRequest.Builder()).build());

		saveAppText = (TextView) findViewById(R.id.saveApp);

		socialAppsButton = (ImageView) findViewById(R.id.fontsSocialApps);
		allAppsButton = (ImageView) findViewById(R.id.fontsAllApps);

		bodyTypeface = Typeface.createFromAsset(getAssets(), "body.ttf");

		socialAppsList = (LinearLayout) findViewById(R.id.listSocialApps);
		allAppsList = (LinearLayout) findViewById(R.id.listAllApps);

		AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				// Order matters: selections must be loaded first so loadInstalledApps can move
				// them to the top.
				loadSelectedApps();
				loadInstalledApps();

				return null;
			}

			protected void onPostExecute(Void result) {
				// Lists are built here on the UI thread, only after both vectors are filled.
				showAllApps();
				showSocialApps();
				progressDialog.dismiss();
			};

			protected void onPreExecute() {
				progressDialog = new ProgressDialog(SelectAppsScreenActivity.this);
				progressDialog.setMessage("Loading Apps ...");
				progressDialog.setIndeterminate(true);
				// Not cancelable, so it stays up until onPostExecute or onDestroy dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			};
		};
		loader.execute();

		socialAppsButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Down only swaps the tab images, and up shows this tab's list if it is hidden;
				// returning true claims the gesture so the up event reaches this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					socialAppsButton
							.setImageResource(R.drawable.btn_social_apps_selected);
					allAppsButton.setImageResource(R.drawable.btn_all_apps);
				}

				if (event.getAction() == MotionEvent.ACTION_UP
						&& socialAppsList.getVisibility() == View.GONE) {
					socialAppsList.setVisibility(View.VISIBLE);
					allAppsList.setVisibility(View.GONE);
				}

				return true;
			}
		});

		allAppsButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					allAppsButton
							.setImageResource(R.drawable.btn_all_apps_selected);
					socialAppsButton.setImageResource(R.drawable.btn_social_apps);
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						&& allAppsList.getVisibility() == View.GONE) {
					allAppsList.setVisibility(View.VISIBLE);
					socialAppsList.setVisibility(View.GONE);
				}

				return true;
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause keeps the selection when the screen is left without Back or save.
		saveSelectedApps();
	}

	/**
	 * A loading dialog still up when the screen goes (turned, or closed while the apps load) is
	 * dismissed with it, so the loader's later dismiss finds it closed and does nothing.
	 */
	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}

	public void save(View v) {
		// Saves and closes without the interstitial that Back shows.
		saveSelectedApps();
		finish();

	}

}
