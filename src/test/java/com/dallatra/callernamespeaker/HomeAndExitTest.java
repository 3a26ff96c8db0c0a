/*
 * Robolectric tests for MainMenuActivity and ExitActivity, each starting Host first. The home test
 * keeps the intents the screen starts so it can answer them with results afterwards, which is how
 * the TTS failure dialog and the finish on exit are triggered. The launch test creates the home
 * screen twice in one test, so its rating check depends on the first launch having been counted.
 * The exit test compares the drawable resource of the first tile across two visits.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import com.dallatra.callernamespeaker.flashoncallsms.FlashAlertHomeScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** The home screen and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndExitTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackOpensExit() {
        MainMenuActivity home = Robolectric.setupActivity(MainMenuActivity.class);
        ShadowActivity shadow = shadowOf(home);
        // The TTS data check is the first activity started on creation, and its intent is kept to
        // answer later.
        Intent ttsCheck = shadow.getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, ttsCheck.getAction());
        int[] buttons = {R.id.btnCall, R.id.btnSms, R.id.btnAudio, R.id.btnFlashAlert};
        Class<?>[] screens = {SettingActivity.class, SMSSettingActivity.class, AudioSettingActivity.class,
                FlashAlertHomeScreenActivity.class};
        // Buttons and screens are paired by index. Each click must start exactly the screen at the
        // same position.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // Back opens the exit screen instead of closing home directly.
        home.onBackPressed();
        Intent exit = shadow.getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // Answering the TTS check with a failure must bring up an alert dialog.
        shadow.receiveResult(ttsCheck, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // An exit result from ExitActivity makes home finish.
        shadow.receiveResult(exit, ExitActivity.RESULT_EXIT, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeStartsTheListenerOnlyWhenEnabledAndAsksForRatingFromTheSecondLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        Settings2.setEnableCallConfirm(app, false);
        Robolectric.setupActivity(MainMenuActivity.class);
        // With calling disabled and this being the first launch, no service starts and no dialog
        // appears.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowDialog.getLatestDialog());

        Settings2.setEnableCallConfirm(app, true);
        // This is the second launch in the test, so the rating dialog appears alongside the
        // listener service.
        Robolectric.setupActivity(MainMenuActivity.class);
        assertEquals(RegisterListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitAnswersExitAndTilesMoveOnPerVisit() {
        ActivityController<ExitActivity> first = Robolectric.buildActivity(ExitActivity.class).setup();
        // getCreatedFromResId identifies which drawable resource the first tile shows, so it can
        // be compared across visits.
        Object firstTile = shadowOf(((ImageView) first.get().findViewById(R.id.imageViewAdOne)).getDrawable()).getCreatedFromResId();
        first.get().findViewById(R.id.imageViewExit).performClick();
        assertEquals(ExitActivity.RESULT_EXIT, shadowOf(first.get()).getResultCode());
        assertTrue(first.get().isFinishing());

        Activity second = Robolectric.setupActivity(ExitActivity.class);
        // A second visit must show a different tile.
        assertNotEquals(firstTile, shadowOf(((ImageView) second.findViewById(R.id.imageViewAdOne)).getDrawable()).getCreatedFromResId());
        second.findViewById(R.id.imageViewCancel).performClick();
        // The cancel button answers RESULT_CANCEL instead of exit.
        assertEquals(ExitActivity.RESULT_CANCEL, shadowOf(second).getResultCode());
    }
}
