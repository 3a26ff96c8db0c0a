/*
 * Robolectric checks of SMSSettingActivity. Clicking each checkbox is checked at once against its
 * SmsPreferences getter. The enable toggle is flipped off and then back on. The screen's activity
 * starts are checked in order: the speech-data check fired during setup, then
 * QuickTemplateActivity from the template button. A second, fresh screen must read the stored
 * unchecked states back into its boxes.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.Host;

/** The SMS settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SmsSettingsTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void checkboxesAndToggleStoreTheirValuesAndTemplatesOpen() {
        Activity screen = Robolectric.setupActivity(SMSSettingActivity.class);
        ToggleButton enable = screen.findViewById(R.id.enableButton);

        ((CheckBox) screen.findViewById(R.id.checkBoxenableVibration)).performClick();
        // Each assertion follows its click directly, so the checkbox listener must write the
        // preference before performClick returns; the same holds for the three boxes below.
        assertFalse(SmsPreferences.isVibrateOnSms(screen));
        ((CheckBox) screen.findViewById(R.id.checkBoxMarkRead)).performClick();
        assertFalse(SmsPreferences.isMarkRead(screen));
        ((CheckBox) screen.findViewById(R.id.checkReadSMSsender)).performClick();
        assertFalse(SmsPreferences.isReadSender(screen));
        ((CheckBox) screen.findViewById(R.id.checkReadSMSContent)).performClick();
        assertFalse(SmsPreferences.isReadContent(screen));

        // Two clicks cover both directions, and the second leaves the popup flag back at true.
        enable.performClick();
        assertFalse(SmsPreferences.isEnableSmsPopup(screen));
        enable.performClick();
        assertTrue(SmsPreferences.isEnableSmsPopup(screen));

        ShadowActivity shadow = shadowOf(screen);
        // The first started activity is the speech-data check sent while the screen was set up. It
        // has to be taken off the queue before the template button's intent can be read as the
        // next one.
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, shadow.getNextStartedActivity().getAction());
        screen.findViewById(R.id.manageQuickTempButton).performClick();
        assertEquals(QuickTemplateActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // A fresh instance has none of the first screen's views, so its unchecked boxes must come
        // from storage.
        Activity again = Robolectric.setupActivity(SMSSettingActivity.class);
        for (int id : new int[] {R.id.checkBoxenableVibration, R.id.checkBoxMarkRead, R.id.checkReadSMSsender,
                R.id.checkReadSMSContent})
            assertFalse(((CheckBox) again.findViewById(id)).isChecked());
    }
}
