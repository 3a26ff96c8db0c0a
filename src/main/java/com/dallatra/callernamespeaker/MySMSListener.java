/*
 * Turns an incoming SMS broadcast into the popup screen, carrying the sender and the full text,
 * but only while the SMS popup setting is on.
 */
package com.dallatra.callernamespeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class MySMSListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!SmsPreferences.isEnableSmsPopup(context)){
            return;
        }
        String action = intent.getAction();

        if (!action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            return;
        }

        Bundle bundle = intent.getExtras();

        if(bundle == null)
            return;

        try{

            // Each PDU is one part of a possibly multipart message. The bodies are joined in order
            // and the sender is taken from the last part, so parts "Hi " and "there" give "Hi
            // there".
            Object[] pdus = (Object[])bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];

            String from = "";
            String body = "";

            for(int j = 0; j < msgs.length; j++){
                msgs[j] = SmsMessage.createFromPdu((byte[])pdus[j]);
                from = msgs[j].getOriginatingAddress();
                body += msgs[j].getMessageBody();
            }

            Intent smsDialog = new Intent(context, SmsDialogActivity.class);
            smsDialog.putExtra("PhoneNumber", from);
            smsDialog.putExtra("MsgBody", body);
            // A receiver's context is not an activity, so NEW_TASK is required. MULTIPLE_TASK lets
            // each message open its own popup.
            smsDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(smsDialog);
        }catch (Exception e) {
            // malformed messages, or a popup the system refuses to open, are logged and skipped
            Log.e("MySMSListener", "SMS popup not shown", e);
        }


    }

}
