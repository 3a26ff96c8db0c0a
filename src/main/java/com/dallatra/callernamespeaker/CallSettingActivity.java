/*
 * Settings screen that loads announcement options from Settings2 into a toggle and two checkboxes,
 * saves each change as it happens, and edits the before and after messages and the start delay
 * through one shared text dialog. onCreate finds the views, attaches listeners, loads the stored
 * values, reads the screen size, and builds a ViewPager whose page count comes from
 * AdConfig.adIcons, with AddDotsView following the selected page. Interstitial and banner ads are
 * requested in onCreate. Pressing Back finishes the activity and shows the interstitial only if it
 * has finished loading.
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
import com.dallatra.callernamespeaker.listener.AppHeadService;
import com.dallatra.callernamespeaker.utils.PermissionUtils;
import com.google.android.gms.ads.AdView;

import java.util.Random;
import java.util.Vector;

/**
 * Settings screen for call announcements. Each checkbox and edit dialog writes straight to
 * Settings2, with no separate save step. The screen also holds a paged view and a dots
 * indicator.
 */
public class CallSettingActivity extends Activity {

    /**
     * Created in onCreate as an anonymous subclass and added to llForPager; it is null until then.
     */
    private ViewPager pager;

    private ToggleButton enableCheckBox;
    private CheckBox repeatCheckBox;
    private CheckBox lowerRingCheckBox;

    private ImageView msgBeforeButton;
    private ImageView msgAfterButton;
    private ImageView initialDelayButton;

    private AddDotsView dotsView;

    /**
     * Display size in pixels, set in onCreate before setupPager passes both values to
     * PromoPagerAdapter.
     */
    private int screenWidth;
    private int screenHeight;
    // Interstitial ad shown when leaving the screen.
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Builds one empty, full-size vertical LinearLayout for each entry in AdConfig.adIcons, so the
     * page count always equals AdConfig.adIcons.length.
     */
    private void setupPager() {
        // Keeps one page on each side of the current one alive, so neighbours are not rebuilt on
        // every swipe.
        pager.setOffscreenPageLimit(1);
        Vector<LinearLayout> pages = new Vector<LinearLayout>();
        // Shuffles the shared static arrays in place. Every other reader of AdConfig sees the new
        // order, and each call reorders them again.
        shuffle(AdConfig.adIcons, AdConfig.adPackages);

        for (int i = 0; i < AdConfig.adIcons.length; i++) {
            LinearLayout l = new LinearLayout(this);
            LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            l.setLayoutParams(layout_param);
            l.setOrientation(LinearLayout.VERTICAL);
            pages.add(l);
        }
        // The adapter gets the page list plus the screen size captured in onCreate, so screenWidth
        // and screenHeight must be set before this runs.
        PromoPagerAdapter adapter = new PromoPagerAdapter(this, pages, screenWidth, screenHeight);
        pager.setAdapter(adapter);
        // Marks the first dot; this needs dotsView, which onCreate assigns just before it calls
        // setupPager.
        setCurrentPage(0);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots indicator in step with swipes.
                setCurrentPage(position);
            }
        });

    }

    /**
     * Pushes stored values into the widgets. Listeners are already attached by then, so a
     * setChecked that changes a widget's state fires its listener. That writes the same value back
     * and, for the toggle, also calls startServiceIfStopped.
     */
    private void loadSettings() {
        enableCheckBox.setChecked(Settings2.isEnableCallConfirm(this));

        repeatCheckBox.setChecked(Settings2.isRepeatSpeaker(this));

        lowerRingCheckBox.setChecked(Settings2.isLowerRingtone(this));
    }

    private void setupListeners() {
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved first, then AppHeadService is started if it is not running.
                // Turning the toggle off takes this same path, and this listener does not stop the
                // service.
                Settings2.setEnableCallConfirm(CallSettingActivity.this, isChecked);
                CommonUtils.startServiceIfStopped(CallSettingActivity.this, AppHeadService.class);
            }
        });

        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings2.setRepeatSpeaker(CallSettingActivity.this, isChecked);
            }

        });
        lowerRingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings2.setLowerRingtone(CallSettingActivity.this, isChecked);
            }

        });

        msgAfterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Type codes are 1 for the before message, 2 for the after message, and any other
                // value for the delay; they must match the switches in showEditDialog.
                CallSettingActivity.this.showEditDialog("Message After Caller Name", "Message to be played after caller name", 2);
            }
        });

        msgBeforeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CallSettingActivity.this.showEditDialog("Message Before Caller Name", "Message to be played before caller name", 1);
            }
        });
        initialDelayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CallSettingActivity.this.showEditDialog("Intial Delay Before Caller Name", "Enter initial delay before start speaking caller name (in seconds)", 3);
            }
        });

    }

    /**
     * type picks both the prefilled value and the Settings2 setter used on Ok, so the two switches
     * must stay in step. Example: type 3 reads getInitialDelay, say 2, shows "2" in a number-only
     * field, and on Ok parses the text back into an int.
     */
    private void showEditDialog(final String title, final String message, final int type) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        final EditText input = new EditText(this);
        String defaltValue;
        switch (type) {
            case 1:
                defaltValue = Settings2.getMsgBefore(this);
                break;
            case 2:
                defaltValue = Settings2.getMsgAfter(this);

                break;
            default:
                // The int is turned into text by concatenation so setText can show it.
                defaltValue = Settings2.getInitialDelay(this) + "";
                // Number-only keyboard; the field can still be left empty, which makes parseInt
                // throw below.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        input.setText(defaltValue);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // For both message types the text is saved exactly as typed, including empty text.
                String value = input.getText().toString();
                switch (type) {
                    case 1:
                        Settings2.setMsgBefore(CallSettingActivity.this, value);
                        break;
                    case 2:
                        Settings2.setMsgAfter(CallSettingActivity.this, value);
                        break;
                    default:
                        try {
                            // Values beyond int range, such as "99999999999", also throw
                            // NumberFormatException.
                            int ival = Integer.parseInt(input.getText().toString());
                            Settings2.setInitialDelay(CallSettingActivity.this, ival);
                        } catch (NumberFormatException e) {
                            // Keep the previous delay when the input is not a number.
                        }
                        break;
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        // Nothing is saved unless Ok is pressed; Cancel leaves Settings2 unchanged.
        alert.show();
    }


    public void showAdIfReady() {
        // Does nothing when the interstitial has not loaded yet, so a quick Back shows no ad.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    public void setCurrentPage(int page) {
        dotsView.setCurrentPage(page);
    }

    /**
     * Fisher–Yates shuffle that applies each swap to both arrays, keeping num[k] paired with
     * title[k]; title must be at least as long as num. Example with length 3: i=2 draws index from
     * 0..2, say 0, and swaps slots 0 and 2 in both arrays; then i=1 draws from 0..1. Arrays of
     * length 0 or 1 are left untouched.
     */
    public void shuffle(int[] num, String[] title) {
        int index;
        Random random = new Random();

        for (int i = num.length - 1; i > 0; i--) {
            index = random.nextInt(i + 1);
            int tempNum = num[index];
            num[index] = num[i];
            num[i] = tempNum;

            String temp = title[index];
            title[index] = title[i];
            title[i] = temp;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Finishes first and then shows the ad, so the interstitial appears over whatever screen
        // lies underneath.
        finish();
        showAdIfReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_activiy);
        // Requests storage, camera, contacts and phone-state permissions every time the screen is
        // created; how denials are handled is left to PermissionUtils.
        PermissionUtils.checkPermissions(
                this,
                new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA",
                        "android.permission.READ_CONTACTS",
                        "android.permission.READ_PHONE_STATE"
                },
                "Permission required"
        );

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));

        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        // Loading starts here; showAdIfReady checks isLoaded before showing.
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        msgBeforeButton = (ImageView) this.findViewById(R.id.btnManageMsgBefore);
        msgAfterButton = (ImageView) this.findViewById(R.id.btnManageMsgAfter);
        initialDelayButton = (ImageView) this.findViewById(R.id.btnManageInitialDelay);
        enableCheckBox = (ToggleButton) this.findViewById(R.id.toggleButtonEnable);
        repeatCheckBox = (CheckBox) this.findViewById(R.id.checkBoxRepeat);
        lowerRingCheckBox = (CheckBox) this.findViewById(R.id.checkBoxLowerRing);
        // Listeners are attached before loadSettings; see loadSettings for the effect of that
        // order.
        setupListeners();
        loadSettings();

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Subclasses ViewPager so its height fits its tallest child instead of being set by the
        // parent.
        pager = new ViewPager(this) {

            @Override
            protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {

                int height = 0;
                for (int i = 0; i < getChildCount(); ++i) {
                    View child = getChildAt(i);
                    // Each child is measured with unspecified height to get its natural height.
                    // Example: children measuring 120 and 200 pixels give an exact pager height of
                    // 200.
                    child.measure(aWidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int h = child.getMeasuredHeight();
                    if (h > height) height = h;
                }

                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                super.onMeasure(aWidthMeasureSpec, heightMeasureSpec);
            }
        };
        ((LinearLayout) findViewById(R.id.llForPager)).addView(pager);
        // Must be set before setupPager, which immediately calls setCurrentPage(0).
        dotsView = (AddDotsView) this.findViewById(R.id.addDotsView1);
        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_setting_activiy, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

}
