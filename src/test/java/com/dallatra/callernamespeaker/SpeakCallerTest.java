/*
 * Follows an incoming call along two routes to MyTell: RegisterListenerService's phone-state
 * listener and the PHONE_STATE broadcast. Each route builds the text from Settings2's prefix, a
 * space, the contact name or the digits spelled as words, and " Calling", and starts MyTell with
 * it under MyTell.nameKey. Going off-hook or idle then stops MyTell. MyTell is driven by hand
 * here: the engine's init callback is fired on the shadow, and the test checks the spoken text,
 * the lowered ring volume and the foreground notification. A last step checks that a disabled call
 * confirm queues no work.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;


import host.Host;

/** Speaking the caller through the listener service and through the broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SpeakCallerTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Number 5550101 maps to Ann in both tests; other numbers fall back to spelled digits or a
        // fixed phrase.
        Phone.addContact("Ann", "5550101");
    }

    private Intent nextStarted() {
        // Services are started off the test thread, so this polls until one is queued before
        // taking it.
        Phone.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void listenerSpeaksNameOrDigitsWithLowerRingAndAnswerStops() throws Exception {
        Settings2.setMsgBefore(app, "Call from");
        // With no initial delay the speak timer fires at once, within the poll below of up to 1500
        // × 10 ms = 15 s.
        Settings2.setInitialDelay(app, 0);
        Robolectric.buildService(RegisterListenerService.class).create().startCommand(0, 1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
        Intent tell = nextStarted();
        // The text is prefix "Call from", a space, the name "Ann", then " Calling".
        assertEquals("Call from Ann Calling", tell.getStringExtra(MyTell.nameKey));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ring stream starts at 5, so the 1 read after speaking shows that MyTell lowered it.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ServiceController<MyTell> speaker = Robolectric.buildService(MyTell.class, tell).create().startCommand(0, 1);
        MyTell service = speaker.get();
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the phone's engine is ready
        for (int i = 0; i < 1500 && shadowOf(service.tts).getLastSpokenText() == null; i++)
            Thread.sleep(10); // spoken on the timer's thread; its completion waits on the main looper
        Thread.sleep(100); // for the engine's post to the main looper, which comes just after
        assertEquals("Call from Ann Calling", shadowOf(service.tts).getLastSpokenText());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "12");
        // "12" is not a contact, so each digit becomes a word plus a space. "Call from" + " " +
        // "one two " + " Calling" gives the double space before "Calling".
        assertEquals("Call from one two  Calling", nextStarted().getStringExtra(MyTell.nameKey));

        Phone.reportRunning(MyTell.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertEquals(MyTell.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying mid-speech and then running ten seconds of looper time must leave just the
        // one spoken entry.
        speaker.destroy(); // answered while the name was being spoken
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, shadowOf(service.tts).getSpokenTextList().size());
    }

    /**
     * Builds the intent sent on a call state change, with the number under the "incoming_number"
     * extra.
     */
    private static Intent phoneState(String state, String number) {
        return new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number);
    }

    /**
     * Counts work in every state, so both pending and finished work items are counted.
     */
    private int queuedWork() throws Exception {
        return WorkManager.getInstance(app)
                .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.values())).get().size();
    }

    @Test
    public void broadcastSpeaksThroughTheWorkerAndIsOffWhenDisabled() throws Exception {
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550101"));
        Intent tell = nextStarted();
        assertEquals(MyTell.class.getName(), tell.getComponent().getClassName());
        // No prefix is set here, so the text starts with the space that comes before the name.
        assertEquals(" Ann Calling", tell.getStringExtra(MyTell.nameKey));
        // Work runs with the app in the background, where only a foreground service may start.
        MyTell speaker = Robolectric.buildService(MyTell.class, tell).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(speaker).getLastForegroundNotification());

        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, " "));
        // A blank number gives the fixed phrase "incomming call" rather than a name or digits.
        assertEquals("incomming call", nextStarted().getStringExtra(MyTell.nameKey));

        Phone.reportRunning(MyTell.class);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        Intent[] stopped = {null};
        // The stop arrives asynchronously, so the one-element array catches the stopped intent
        // inside the poll's lambda.
        Phone.waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(MyTell.class.getName(), stopped[0].getComponent().getClassName());

        Settings2.setEnableCallConfirm(app, false);
        // The work count taken before the ringing broadcast must match the count after it, so with
        // call confirm off the receiver enqueues nothing.
        int queued = queuedWork();
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550101"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(queued, queuedWork());
    }
}
