/*
 * Turns phone-state broadcasts into spoken announcements. When announcements are enabled in
 * Settings2 and the phone starts ringing, it builds a phrase and hands it to MyTell. With a
 * number, the phrase is the contact name or the spelled-out number between the stored before and
 * after messages; with no number it is a fixed text. On API 26 and up the phrase goes through
 * MyTellStarterWorker; on older releases MyTell is started as a service. Going off-hook or back to
 * idle stops MyTell if it is running.
 */
package com.dallatra.callernamespeaker.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dallatra.callernamespeaker.MyTell;
import com.dallatra.callernamespeaker.Settings2;
import com.dallatra.callernamespeaker.c.CommonUtils;
import com.dallatra.callernamespeaker.c.ContactLookup;
import com.dallatra.callernamespeaker.utils.MyTellStarterWorker;

public class CallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Checked before anything else, so with announcements off even the stop on off-hook or
        // idle is skipped.
        if (!Settings2.isEnableCallConfirm(context)) {
            return;
        }

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.e("INcomming number", "Inside EXTRA_STATE_RINGING");

                // The extra may be missing or blank; such calls fall to the fixed-text branch
                // below.
                String incomingNumber = intent.getExtras().getString("incoming_number");
                Log.e("INcomming number", "incoming number : " + incomingNumber);

                Data data;
                WorkManager mWorkManager;
                OneTimeWorkRequest.Builder mRequest;

                if (incomingNumber != null && !incomingNumber.trim().isEmpty()) {
                    String callerName = ContactLookup.getContactName(context, incomingNumber);
                    // Computed even when the contact is found, but used only as the fallback name.
                    String formatedPhoneNumber = CommonUtils.spellOut(incomingNumber);
                    if (callerName == null) {
                        callerName = formatedPhoneNumber;
                    }

                    // Example: before "Call from", name "Mom" and after "calling" give "Call from
                    // Mom calling"; empty messages leave a leading or trailing space.
                    String textToSpeech = Settings2.getMsgBefore(context) + " " + callerName + " " + Settings2.getMsgAfter(context);

                    // On API 26+ the text and speak flag go to MyTellStarterWorker as work input.
                    // The method then returns, so MyTell is started directly only on older
                    // releases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Data.Builder mbuilder = new Data.Builder();
                        mbuilder.putString(MyTell.nameKey, textToSpeech);
                        // The boolean flag is true on both paths, so MyTell gets the same input
                        // whichever way it is started.
                        mbuilder.putBoolean(MyTell.callOrSmsKey, true);
                        data = mbuilder.build();
                        mWorkManager = WorkManager.getInstance();
                        mRequest = new OneTimeWorkRequest.Builder(MyTellStarterWorker.class);
                        mRequest.setInputData(data);
                        mWorkManager.enqueue(mRequest.build());
                        return;
                    } else {
                        Intent i = new Intent(context, MyTell.class);
                        i.putExtra(MyTell.nameKey, textToSpeech);
                        i.putExtra(MyTell.callOrSmsKey, true);
                        context.startService(i);
                    }

                } else {

                    // Fixed text used without the before and after messages.
                    String textToSpeech = "incomming call";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Data.Builder mbuilder = new Data.Builder();
                        mbuilder.putString(MyTell.nameKey, textToSpeech);
                        mbuilder.putBoolean(MyTell.callOrSmsKey, true);

                        data = mbuilder.build();
                        mWorkManager = WorkManager.getInstance();
                        mRequest = new OneTimeWorkRequest.Builder(MyTellStarterWorker.class);
                        mRequest.setInputData(data);
                        mWorkManager.enqueue(mRequest.build());
                        return;
                    } else {
                        Intent i = new Intent(context, MyTell.class);
                        i.putExtra(MyTell.nameKey, textToSpeech);
                        i.putExtra(MyTell.callOrSmsKey, true);
                        context.startService(i);
                    }

                }

            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Off-hook means the call is in progress, so any announcement still playing is
                // stopped.
                CommonUtils.stopServiceIfRunning(context, MyTell.class);
            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d("idel state", "Inside EXTRA_STATE_IDLE");
                CommonUtils.stopServiceIfRunning(context, MyTell.class);
            }
        }

    }

}
