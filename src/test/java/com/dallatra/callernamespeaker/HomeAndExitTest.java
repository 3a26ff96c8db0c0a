package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.dallatra.callernamespeaker.flashoncallsms.FlashAlertHomeScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import host.Host;

/** Jobs 1 and 2: the home screen and the exit screen. */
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
        shadow.getNextStartedActivity(); // the TTS data check
        int[] buttons = {R.id.btnCall, R.id.btnSms, R.id.btnAudio, R.id.btnFlashAlert};
        Class<?>[] screens = {SettingActivity.class, SMSSettingActivity.class, AudioSettingActivity.class,
                FlashAlertHomeScreenActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        home.onBackPressed();
        Intent exit = shadow.getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        shadow.receiveResult(exit, ExitActivity.RESULT_EXIT, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitAnswersExitAndTilesMoveOnPerVisit() {
        ActivityController<ExitActivity> first = Robolectric.buildActivity(ExitActivity.class).setup();
        Object firstTile = shadowOf(((ImageView) first.get().findViewById(R.id.imageViewAdOne)).getDrawable()).getCreatedFromResId();
        first.get().findViewById(R.id.imageViewExit).performClick();
        assertEquals(ExitActivity.RESULT_EXIT, shadowOf(first.get()).getResultCode());
        assertTrue(first.get().isFinishing());

        Activity second = Robolectric.setupActivity(ExitActivity.class);
        assertNotEquals(firstTile, shadowOf(((ImageView) second.findViewById(R.id.imageViewAdOne)).getDrawable()).getCreatedFromResId());
        second.findViewById(R.id.imageViewCancel).performClick();
        assertEquals(ExitActivity.RESULT_CANCEL, shadowOf(second).getResultCode());
    }
}
