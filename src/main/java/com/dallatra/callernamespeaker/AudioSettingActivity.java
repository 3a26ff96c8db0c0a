/*
 * Lets the user try text-to-speech at a chosen speed and pitch, and shows promotional pages with a
 * dot indicator plus banner and interstitial ads. onCreate loads the ads and starts a TextToSpeech
 * engine whose init callback applies the saved speed and pitch. It wires two spinners whose
 * positions index AdConfig.speechRates and AdConfig.pitches and are saved through Settings2, and
 * it builds a pager with one page per AdConfig.adIcons entry. Page changes in the pager drive
 * AddDotsView. Pressing back closes the activity and then tries to show the interstitial.
 */
package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dallatra.callernamespeaker.a.AdConfig;
import com.dallatra.callernamespeaker.c.CommonUtils;
import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.Random;
import java.util.Vector;

public class AudioSettingActivity extends Activity {

    /**
     * Built in code in onCreate rather than inflated, so it is null until then.
     */
    private ViewPager viewPager;
    private int screenWidth;
    private int screenHeight;

    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    private TextToSpeech tts;
    private ImageView speakButton;
    private EditText testText;
    private Spinner pitchSpinner, speedSpinner;
    private AddDotsView dotsView;

    private void setupPager() {
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        final Vector<LinearLayout> slidingElements = new Vector<LinearLayout>();

        // Shuffles the shared static AdConfig arrays in place before the pages are built. The
        // adapter and the dot count then see the shuffled order, and so does every later reader of
        // those arrays.
        shuffle(AdConfig.adIcons, AdConfig.adPackages);

        // Creates one empty vertical LinearLayout per icon, so the page count equals the dot count
        // in AddDotsView. PromoPagerAdapter receives these pages together with the screen size.
        for (int i = 0; i < AdConfig.adIcons.length; i++) {
            LinearLayout lay = new LinearLayout(this);
            lay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lay.setOrientation(LinearLayout.VERTICAL);
            slidingElements.add(lay);
        }

        PromoPagerAdapter pagerAdapter = new PromoPagerAdapter(this, slidingElements, screenWidth, screenHeight);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached only after this line, so the first dot is marked directly
        // rather than through onPageSelected.
        setDotPage(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int curPageNum) {
                setDotPage(curPageNum);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

    }

    private void speakTestText() {
        speak(testText.getText().toString());
    }

    private void restoreSpinners() {
        // The stored values are spinner positions, not rates or pitches. They index the AdConfig
        // arrays both in the listeners and in the TTS init callback.
        pitchSpinner.setSelection(Settings2.getVoicePitch(this));
        speedSpinner.setSelection(Settings2.getVoiceSpeed(this));
    }

    private void setupSpinnerListeners() {
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position indexes AdConfig.speechRates, so that array needs at least
                // as many entries as the spinner has items.
                setSpeechRate(AdConfig.speechRates[position]);
                Settings2.setVoiceSpeed(AudioSettingActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        pitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The same rule holds for AdConfig.pitches and the pitch spinner.
                setPitch(AdConfig.pitches[position]);
                Settings2.setVoicePitch(AudioSettingActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void showAd() {
        Log.d("pack name ---- ", "+ " + getPackageName() + "-- " + CommonUtils.isAppInForeground(this, getPackageName()));
        // Shows the interstitial only if it has finished loading and the app is in the foreground;
        // otherwise nothing is shown.
        if (interstitialAd.isLoaded() && CommonUtils.isAppInForeground(AudioSettingActivity.this, getPackageName())) {
            interstitialAd.show();
        }
    }

    public void setSpeechRate(float rate) {
        tts.setSpeechRate(rate);
    }

    public void setDotPage(int page) {
        dotsView.setCurrentPage(page);
    }

    public void speak(String textToSpeak) {
        // QUEUE_FLUSH drops anything still being spoken, so each tap restarts speech with the
        // current text.
        tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * A Fisher-Yates shuffle applied to two parallel arrays with the same swaps, so icons[k] stays
     * paired with packages[k]. For length 3, i = 2 swaps with a random index in 0..2, then i = 1
     * swaps with one in 0..1. packages must be at least as long as icons.
     */
    public void shuffle(int[] icons, String[] packages) {
        Random rnd = new Random();
        for (int i = icons.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int adIcon = icons[index];
            icons[index] = icons[i];
            icons[i] = adIcon;

            String adPackage = packages[index];
            packages[index] = packages[i];
            packages[i] = adPackage;
        }
    }


    public void setPitch(float pitch) {
        tts.setPitch(pitch);
    }

    @Override
    public void onBackPressed() {
        // finish runs first, so showAd is attempted while the activity is finishing, and its
        // foreground check decides whether the interstitial appears.
        finish();
        showAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_setting);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
        // Only the emulator is registered as a test device for this request; the banner request
        // below registers none.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });


        AdView mAdView = (AdView) findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest1 = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        // The engine initialises asynchronously. Once it reports success and US English is
        // available, the saved spinner positions are mapped through AdConfig.speechRates and
        // AdConfig.pitches. On failure only a log line is written.
        TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        tts.setSpeechRate(AdConfig.speechRates[Settings2.getVoiceSpeed(AudioSettingActivity.this)]);
                        tts.setPitch(AdConfig.pitches[Settings2.getVoicePitch(AudioSettingActivity.this)]);
                    } else {
                        Log.e("TTS", "This Language is not supported");
                    }
                } else {
                    Log.e("TTS", "Initilization Failed!");
                }
            }
        };
        tts = new TextToSpeech(this, ttsInitListener);

        speedSpinner = (Spinner) findViewById(R.id.spinnerVoiceSpeed);
        pitchSpinner = (Spinner) findViewById(R.id.spinnerVoicePitch);

        speakButton = (ImageView) findViewById(R.id.btnSpeakTest);
        testText = (EditText) findViewById(R.id.editTextTesting);

        // Listeners are attached before the saved positions are restored, so a restored selection
        // is handled by the same listener that applies and stores the value.
        setupSpinnerListeners();
        restoreSpinners();

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakTestText();
            }
        });

        // Screen size in pixels, passed on to PromoPagerAdapter.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // Pager that takes the height of its tallest child
        viewPager = new ViewPager(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Each child is measured with unlimited height, then the pager is fixed to the
                // tallest. For example, pages of 120 and 200 px give a 200 px pager, and a pager
                // with no children gets height 0.
                int maxHeight = 0;
                int t;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    t = child.getMeasuredHeight();
                    if (t > maxHeight)
                        maxHeight = t;
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
            }
        };
        ((LinearLayout) findViewById(R.id.llForPager)).addView(viewPager);
        // Must be looked up before setupPager, which calls setDotPage(0) on it.
        dotsView = (AddDotsView) findViewById(R.id.addDotsView1);
        setupPager();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_audio_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops any speech and releases the engine before the activity goes away.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
