/*
 * Robolectric tests following an incoming SMS from the broadcast to the SmsDialogActivity popup.
 * Each test starts Host and adds Ann as a contact. receive stores the message in the inbox, sends
 * the broadcast, and returns whatever activity was started. popup builds the screen from that
 * intent. engineReady completes TTS init, after which speech arrives from a Timer thread. That is
 * why speech checks use Phone.waitFor, while dialog actions only need a frame.
 */
package com.dallatra.callernamespeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import host.Host;

/** An incoming SMS through MySMSListener to the SmsDialogActivity popup. */
@RunWith(RobolectricTestRunner.class)
public class SmsPopupTest {

    private static final String ANN = "+15551234567";
    private static final String BODY = "Running late, see you soon";
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // With Ann in the phone book, the popup can show and speak a name instead of only the
        // number.
        Phone.addContact("Ann", ANN);
    }

    /** Lets a frame pass, as on a phone: layout, then what waits behind it. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The phone stores the SMS in its inbox and broadcasts it; returns the screen it asked for. */
    private Intent receive() {
        ContentValues sms = new ContentValues();
        sms.put("address", ANN);
        sms.put("body", BODY);
        // The inbox row is written first, as the phone would, so the delete and mark-read tests
        // have a row to act on.
        app.getContentResolver().insert(INBOX, sms);
        app.sendBroadcast(Phone.smsReceived(ANN, BODY));
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when the receiver started nothing, which is what the popup-off test
        // checks.
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<SmsDialogActivity> popup() {
        Intent intent = receive();
        assertEquals(SmsDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SmsDialogActivity.class, intent).setup();
    }

    private Cursor inbox() {
        return app.getContentResolver().query(INBOX, new String[] {"read"}, null, null, null);
    }

    /** The phone's speech engine gets ready; the popup then speaks 1 s later from a Timer. */
    private static TextToSpeech engineReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void popupShowsSpeaksAndVibrates() {
        popup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.contactName)).getText().toString());
        assertEquals(ANN, ((TextView) dialog.findViewById(R.id.contactNumber)).getText().toString());
        assertEquals(BODY, ((TextView) dialog.findViewById(R.id.smsBody)).getText().toString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // A vibration of 1000 ms is expected.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        TextToSpeech tts = engineReady();
        // Speech is posted from a Timer after init, so the main looper alone would not deliver it.
        Phone.waitFor(() -> shadowOf(tts).getLastSpokenText() != null);
        assertEquals("SMS From Ann, " + BODY, shadowOf(tts).getLastSpokenText());
        // Turning the read toggle on must not speak the message a second time.
        assertEquals(1, shadowOf(tts).getSpokenTextList().size()); // the toggle it turns on speaks no second copy
    }

    @Test
    public void nothingOpensWhenThePopupIsOff() {
        SmsPreferences.setEnableSmsPopup(app, false);
        assertNull(receive());
    }

    @Test
    public void quickReplyOpensTheConversationWithTheTemplate() {
        ActivityController<SmsDialogActivity> screen = popup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQuickReply).performClick();
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.listViewTemplatesDialog);
        frame();
        // Choosing the third template sends it as sms_body to the conversation view and closes the
        // popup.
        templates.performItemClick(templates.getChildAt(2), 2, 2);

        Intent reply = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reply.getAction());
        assertTrue(reply.getData().toString().startsWith("content://mms-sms/conversations/"));
        assertEquals(ReplyTemplates.templates[2], reply.getStringExtra("sms_body"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void deleteRemovesTheInboxRow() {
        ActivityController<SmsDialogActivity> screen = popup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        frame();
        try (Cursor rows = inbox()) {
            // After delete, the inbox row written by receive must be gone.
            assertEquals(0, rows.getCount());
        }
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void dismissingWithMarkReadOnMarksItRead() {
        SmsPreferences.setMarkRead(app, true);
        ActivityController<SmsDialogActivity> screen = popup();
        // Back dismisses the dialog. With mark-read on, the dismiss must set the row's read column
        // to 1.
        ShadowDialog.getLatestDialog().onBackPressed();
        frame();
        try (Cursor row = inbox()) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void closingBeforeTheSpeechStartsDoesNotCrash() {
        ActivityController<SmsDialogActivity> screen = popup();
        engineReady();
        long ready = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().onBackPressed();
        frame();
        assertTrue(screen.get().isFinishing());
        // Destroying the activity shuts the engine down, while the Timer started by init may still
        // be pending.
        screen.pause().stop().destroy();
        // Well past the 1 s the speech waits after init, the shut engine must not be used.
        Phone.waitFor(() -> System.currentTimeMillis() - ready > 2000);
    }

    @Test
    public void withoutTheSenderTheReadToggleReplaysOnlyTheBody() {
        SmsPreferences.setReadSender(app, false);
        popup();
        TextToSpeech tts = engineReady();
        ToggleButton read = ShadowDialog.getLatestDialog().findViewById(R.id.btnReadSMS);
        // The toggle unchecks itself once reading ends, so this waits for the first reading to
        // finish before replaying.
        Phone.waitFor(() -> shadowOf(tts).getLastSpokenText() != null && !read.isChecked()); // read, and done
        read.performClick();
        // With the sender setting off, the replay speaks only ", " and the body, with no name
        // prefix.
        assertEquals(", " + BODY, shadowOf(tts).getLastSpokenText());
    }
}
