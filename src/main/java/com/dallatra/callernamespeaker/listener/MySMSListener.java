/*
 * Handles SMS-received broadcasts when the popup setting is on. It decodes each PDU in the
 * broadcast, joins the bodies in order, and opens SmsDialogActivity in a new task with the sender
 * and text as extras. Any failure while decoding or launching is logged and the popup is skipped.
 */
package com.dallatra.callernamespeaker.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dallatra.callernamespeaker.SmsDialogActivity;
import com.dallatra.callernamespeaker.SmsPreferences;

/**
 * Runs only when the SmsPreferences popup setting is enabled. Shows each received SMS in SmsDialogActivity with its
 * sender and full body.
 */
public class MySMSListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!SmsPreferences.isEnableSmsPopup(context)) {
            return;
        }


        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // "pdus" holds one raw PDU per message part; a long SMS arrives as several
                    // parts in one broadcast.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    final SmsMessage[] messages = new SmsMessage[pdus.length];
                    String number = "";
                    String str = "";
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        number = messages[i].getOriginatingAddress();
                        // Parts are joined in broadcast order, and number is overwritten on each
                        // pass, so the last part's sender is used.
                        str += messages[i].getMessageBody();
                    }

                    Intent newIntent = new Intent(context, SmsDialogActivity.class);
                    newIntent.putExtra("PhoneNumber", number);
                    newIntent.putExtra("MsgBody", str);
                    // NEW_TASK is required to start an activity from a receiver's context;
                    // MULTIPLE_TASK lets each SMS open in its own task instead of reusing one.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.startActivity(newIntent);
                } catch (Exception e) {
                    Log.e("MySMSListener", "SMS popup not shown", e);
                }
            }
        }
    }
}
