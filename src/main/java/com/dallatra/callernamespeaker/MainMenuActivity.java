/*
 * Home screen of the app: four buttons open the call, SMS, audio and flash-alert setting screens,
 * and an options area opens a popup with rate, more-apps and privacy links. onCreate sets up the
 * social widgets, a banner ad and an interstitial ad, asks for the rate prompt, checks
 * text-to-speech data, and starts the call-state service when call confirmation is on. Each screen
 * opened through openActivity may be followed by the interstitial, which is reloaded after each
 * showing. onActivityResult serves two requests: the exit screen launched from back, and the TTS
 * data check with code 1111.
 */
package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dallatra.callernamespeaker.c.CommonUtils;
import com.dallatra.callernamespeaker.flashoncallsms.FlashAlertHomeScreenActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

public class MainMenuActivity extends Activity {

    private ImageButton callButton;
    private ImageButton audioButton;
    private ImageButton smsButton;
    private ImageButton flashAlertButton;

    private LinearLayout optionButtonLayout;

    // Interstitial Ad
    private InterstitialAd interstitialAd;

    private PlusOneButton plusOneButton;

    /**
     * Builds a new popup on each tap and shows it below the tapped view. The rate and more-apps
     * entries dismiss it after launching their store intent.
     */
    private void showOptionsPopup(View anchor){
        final PopupWindow popupWindow = new PopupWindow(this);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Outside touches and focus let the popup receive taps outside it and key presses such as
        // back.
        popupWindow.setFocusable(true);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflating with a null root drops the layout root's own params, so the wrap-content size
        // set on the popup governs.
        View popupLayout = inflater.inflate(R.layout.home_option_popup, null);
        popupWindow.setContentView(popupLayout);

        LinearLayout rateApp = (LinearLayout) popupLayout.findViewById(R.id.homePopupRateApp);
        LinearLayout moreApps = (LinearLayout) popupLayout.findViewById(R.id.homePopupMoreApp);
        LinearLayout privacyPolicy = (LinearLayout) popupLayout.findViewById(R.id.homePopupPrivacyPolicy);

        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(v);
                popupWindow.dismiss();
            }
        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreApps(v);
                popupWindow.dismiss();
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/privacy-policy.html"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Each navigation through here is a chance to show the interstitial. It reads interstitialAd,
     * so loadInterstitialAd must already have run in onCreate.
     */
    private void openActivity(Class nextActivity){
        startActivity(new Intent(this, nextActivity));
        showInterstitialIfNeeded();
    }

    /**
     * Replaces interstitialAd with a fresh instance and starts loading it. The emulator is
     * registered as a test device, so ads there are test ads.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Must run after onCreate assigns the button fields, since each listener is set on those
     * fields.
     */
    private void setupButtonListeners(){
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SMSSettingActivity.class);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SettingActivity.class);
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AudioSettingActivity.class);
            }
        });

        flashAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FlashAlertHomeScreenActivity.class);
            }
        });

        optionButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPopup(v);
            }
        });
    }

    /**
     * Starts the engine's data check. The result comes back to onActivityResult under request code
     * 1111.
     */
    private void checkTtsData(){
        Intent checkIntent  = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, 1111);
    }

    private void installTtsData(){
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installIntent);
    }

    public void showInterstitialIfNeeded(){
        Log.d("pack name ---- ", "+ " + getPackageName() + "-- " + CommonUtils.isAppInForeground(MainMenuActivity.this, getPackageName()));
        // Shows the ad only when it has finished loading and the app is in the foreground;
        // otherwise the same ad waits for the next navigation. A shown interstitial cannot be
        // shown again, so a new one is loaded right after.
        if (interstitialAd.isLoaded() && CommonUtils.isAppInForeground(MainMenuActivity.this, getPackageName())) {
            interstitialAd.show();
            loadInterstitialAd();
        }
    }

    public void moreApps(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Publisher")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back starts the exit screen with RESULT_RESERVED as its request code. If it returns
        // RESULT_EXIT, this screen closes; any other result leaves it open.
        if(requestCode == ExitActivity.RESULT_RESERVED && resultCode == ExitActivity.RESULT_EXIT)
            finish();
        //check for TTS data
        if (requestCode == 1111) {
            // Any result other than a pass, including backing out of the check, brings up the
            // dialog. Install opens the engine's installer, and Cancel closes this screen.
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // missing data, install it
                final Activity activity = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("TTS ERROR");
                builder.setMessage("Please insall \"Text To Speech\" for this app to work properly!");
                builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installTtsData();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
                builder.show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not close this screen directly. The exit screen decides, and its answer is
        // handled in onActivityResult.
        startActivityForResult(new Intent(this, ExitActivity.class), ExitActivity.RESULT_RESERVED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The social SDK is initialized before the layout is set, so the like view built below can
        // use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_main_menu);

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // facebook
        LinearLayout facebookContainer = (LinearLayout) findViewById(R.id.llForFacebookLike);
        // The like widget is created in code and inserted as the first child of its container.
        com.facebook.share.widget.LikeView likeButton = new com.facebook.share.widget.LikeView(this);
        likeButton.setObjectIdAndType("https://www.facebook.com/examplepage", com.facebook.share.widget.LikeView.ObjectType.PAGE);
        likeButton.setLikeViewStyle(com.facebook.share.widget.LikeView.Style.BOX_COUNT);
        facebookContainer.addView(likeButton, 0);

        // Must come before any button tap can happen, since openActivity calls
        // showInterstitialIfNeeded, which reads interstitialAd.
        loadInterstitialAd();

        final AdView adView = (AdView)findViewById(R.id.adView);
        // The banner is made visible only once an ad has loaded.
        adView.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        AppRater.showRatePrompt(this);

        smsButton = (ImageButton)findViewById(R.id.btnSms);
        callButton = (ImageButton)findViewById(R.id.btnCall);
        audioButton = (ImageButton)findViewById(R.id.btnAudio);
        flashAlertButton = (ImageButton)findViewById(R.id.btnFlashAlert);
        optionButtonLayout = (LinearLayout)findViewById(R.id.optionButtonLayout);

        setupButtonListeners();

        // Initiate Tts
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkTtsData();
            }
        });

        // start call receiver service if enabled before
        if(Settings2.isEnableCallConfirm(this)) {
            CommonUtils.startServiceIfStopped(getApplicationContext(), RegisterListenerService.class);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The store link is built from the Java package of this class, and the +1 button is
        // initialized again on each resume with request code 0.
        String url = "https://play.google.com/store/apps/details?id=" + this.getClass().getPackage().getName();
        plusOneButton.initialize(url, 0);
    }

    public void rateApp(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getClass().getPackage().getName())));
    }

    public void shareApp(View view){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Check out this cool SMS Scheduler App at: https://play.google.com/store/apps/details?id="+getClass().getPackage().getName());
        share.setType("text/plain");
        startActivity(share);
    }

}
