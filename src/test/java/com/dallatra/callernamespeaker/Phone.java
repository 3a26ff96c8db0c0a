/*
 * Test helpers used by the other tests. smsReceived builds the broadcast a phone sends for one
 * incoming message. addContact inserts a phone-book row. reportRunning sets what ActivityManager
 * lists as running. waitFor alternates advancing the main looper and sleeping in real time until a
 * condition holds or 15 seconds pass.
 */
package com.dallatra.callernamespeaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Test helpers: what the phone's radio and clock do. */
public class Phone {

    /** An SMS_RECEIVED broadcast carrying one real GSM SMS-DELIVER PDU (UCS-2 body). */
    public static Intent smsReceived(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes, so "+15551234567" gives 11.
        pdu.write(digits.length());
        // The type byte is chosen by whether the number had a leading plus.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte with the second digit in the high nibble. "15" becomes
        // 0x51, and an odd last digit is padded with 0xF, so "7" becomes 0xF7.
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}); // time stamp
        // UTF-16BE matches the UCS-2 coding set above. The length is the byte count, so "Hi" gives
        // 4.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // ByteArrayOutputStream.write keeps only the low 8 bits, so the body must be under 128
        // characters for the length to be read back correctly.
        pdu.write(text.length);
        pdu.writeBytes(text);
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }

    /** A phone-book entry in the contacts stand-in. */
    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("number", number);
        // Plain column names are used as the keys for the display name and number columns.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** What the phone's ActivityManager reports as running, which Robolectric doesn't track. */
    public static void reportRunning(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // This replaces the whole running list with this one service.
        shadowOf(am).setServices(Collections.singletonList(info));
    }

    /** Runs the main looper and lets background threads (timers, WorkManager) work until done. */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            // Advancing the looper runs posted main-thread work, and the real sleep gives timer
            // and worker threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
