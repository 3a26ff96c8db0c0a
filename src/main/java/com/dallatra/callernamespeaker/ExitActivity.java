/*
 * Shows an exit screen with four promoted-app images and exit and cancel buttons, returning
 * RESULT_EXIT or RESULT_CANCEL to the caller. Each launch advances a counter kept in
 * SharedPreferences. The counter picks a window of four consecutive entries from two parallel
 * arrays, drawables for the images and package names for the store links. The images pulse because
 * this activity's animation listener keeps alternating zoom-in and zoom-out.
 */
package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ExitActivity extends Activity implements Animation.AnimationListener {

    /**
     * Result codes the caller receives through setResult; the exit and cancel buttons set the
     * first two.
     */
    public static int RESULT_EXIT = 52441;
    public static int RESULT_CANCEL = 52442;
    public static int RESULT_RESERVED = 52443;

    /**
     * Overwritten from preferences in onCreate before any use.
     */
    private long adCount = 1;

    private ImageView adImageOne;
    private ImageView adImageTwo;
    private ImageView adImageThree;
    private ImageView adImageFour;
    private ImageView exitButton;
    private ImageView cancelButton;

    private Animation zoomInAnim,zoomOutAnim;

    /**
     * Parallel to adPackages: entry k of each array describes the same promoted app, and both hold
     * 18 entries.
     */
    private int adDrawables[];
    private String adPackages[] = {"com.bhima.game2048", "com.bhima.powerfulcalculatorunitconvertor",
            "com.bhima.colorstriplivewallpaper", "com.bhima.connectingdots", "com.bhima.sokoban"
            , "com.dallatra.photoblur", "com.dallatra.smscollection", "com.dallatra.transparentscreen",
            "com.bhima.siminfo", "com.bhima.photobackground", "com.dallatra.mobilenumbertraker", "com.dallatra.callernamespeaker",
            "com.dallatra.analogclock", "com.dallatra.applock", "com.dallatra.photopencilsketchfree",
            "com.dallatra.lovelivewallpaper", "com.dallatra.smspopupspeaker", "com.dallatra.mobilenumbertraker"};

    private void setupClickListeners() {
        adImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same adCount / 2 offset as the images in onCreate, so each image opens
                // the package it shows.
                openMarketPage(adPackages[(int) (adCount / 2) + 0]);
            }
        });

        adImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarketPage(adPackages[(int) (adCount / 2) + 1]);
            }
        });

        adImageThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarketPage(adPackages[(int) (adCount / 2) + 2]);
            }
        });

        adImageFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarketPage(adPackages[(int) (adCount / 2) + 3]);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller decides what the code means; this activity only sets it and closes.
                setResult(ExitActivity.RESULT_EXIT);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(ExitActivity.RESULT_CANCEL);
                finish();
            }
        });

    }

    private void openMarketPage(String packageName) {
        // Opens the market details view for the given package. Without a store app nothing opens.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The two animations hand off to each other when they end, so the images loop between
        // zooming in and out while the screen is shown.
        if (animation == zoomInAnim) {
            adImageOne.startAnimation(zoomOutAnim);
            adImageTwo.startAnimation(zoomOutAnim);
            adImageThree.startAnimation(zoomOutAnim);
            adImageFour.startAnimation(zoomOutAnim);
        }

        if (animation == zoomOutAnim) {
            adImageOne.startAnimation(zoomInAnim);
            adImageTwo.startAnimation(zoomInAnim);
            adImageThree.startAnimation(zoomInAnim);
            adImageFour.startAnimation(zoomInAnim);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        adDrawables = new int[]{R.drawable.ad_2048, R.drawable.ad_calculator,
                R.drawable.ad_color_strip, R.drawable.ad_dots, R.drawable.ad_pengben,
                R.drawable.ad_photo_blur, R.drawable.ad_sms_collection,
                R.drawable.ad_transparent_scr, R.drawable.ad_sim_info,
                R.drawable.ad_photo_back, R.drawable.ad_call_tracker,
                R.drawable.ad_caller_name, R.drawable.ad_analog_clock,
                R.drawable.ad_app_lock, R.drawable.ad_pencil_sketch,
                R.drawable.ad_my_name, R.drawable.ad_taking_sms, R.drawable.ad_call_tracker};

        SharedPreferences spf = getSharedPreferences("ExitActivity",
                MODE_PRIVATE);
        SharedPreferences.Editor edt = spf.edit();
        // The counter rises by 3 per launch and resets to 0 once it would pass 29, giving 3, 6,
        // ... 27, then 0. adCount / 2 is then 1, 3, ... 13, then 0, so the largest index used is
        // 13 + 3 = 16, inside the 18-entry arrays.
        adCount = spf.getLong("exit_ad_count", 0);
        adCount += 3;
        if (adCount <= 29) {
            edt.putLong("exit_ad_count", adCount);
        } else {
            adCount = 0;
            edt.putLong("exit_ad_count", adCount);
        }
        // commit writes synchronously, so the new count is stored before the images are chosen.
        edt.commit();

        zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomInAnim.setAnimationListener(this);
        zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        zoomOutAnim.setAnimationListener(this);

        // These four views must be found before the image calls below and before
        // setupClickListeners uses them.
        adImageOne = (ImageView) findViewById(R.id.imageViewAdOne);
        adImageTwo = (ImageView) findViewById(R.id.imageViewAdTwo);
        adImageThree = (ImageView) findViewById(R.id.imageViewAdThree);
        adImageFour = (ImageView) findViewById(R.id.imageViewAdFour);

        adImageOne.setImageResource(adDrawables[(int) (adCount / 2) + 0]);
        adImageTwo.setImageResource(adDrawables[(int) (adCount / 2) + 1]);
        adImageThree.setImageResource(adDrawables[(int) (adCount / 2) + 2]);
        adImageFour.setImageResource(adDrawables[(int) (adCount / 2) + 3]);

        // All four images share one Animation instance, so they start each zoom together.
        adImageOne.startAnimation(zoomInAnim);
        adImageTwo.startAnimation(zoomInAnim);
        adImageThree.startAnimation(zoomInAnim);
        adImageFour.startAnimation(zoomInAnim);


        // Found last because setupClickListeners needs all six views.
        exitButton = (ImageView) findViewById(R.id.imageViewExit);
        cancelButton = (ImageView) findViewById(R.id.imageViewCancel);

        setupClickListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
