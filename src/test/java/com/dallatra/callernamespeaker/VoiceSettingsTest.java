/*
 * Checks AudioSettingActivity. Picking a speed in the spinner stores the index in Settings2 and
 * sets the rate on the last TextToSpeech created. The speak button then says the typed text
 * through that same engine.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

/** Voice speed and pitch settings and the test text. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void lastSpeedIsStoredAndAppliedAndTheTypedTextIsSpoken() {
        AudioSettingActivity screen = Robolectric.setupActivity(AudioSettingActivity.class);
        ((Spinner) screen.findViewById(R.id.spinnerVoiceSpeed)).setSelection(4);
        // The spinner reports its selection through a posted callback, so the looper runs before
        // the stored value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(4, Settings2.getVoiceSpeed(RuntimeEnvironment.getApplication()));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine keeps its rate in the private mParams bundle; speed index 4 must give 170
        // under the "rate" key.
        Bundle engineParams = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(170, engineParams.getInt("rate"));

        ((EditText) screen.findViewById(R.id.editTextTesting)).setText("Hello Ann");
        screen.findViewById(R.id.btnSpeakTest).performClick();
        assertEquals("Hello Ann", shadowOf(tts).getLastSpokenText());
    }
}
