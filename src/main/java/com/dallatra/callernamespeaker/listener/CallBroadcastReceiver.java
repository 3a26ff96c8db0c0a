package com.dallatra.callernamespeaker.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.work.e;
import androidx.work.j;
import androidx.work.o;

import com.dallatra.callernamespeaker.MyTell;
import com.dallatra.callernamespeaker.SettingsStore;
import com.dallatra.callernamespeaker.utils.ContactNameResolver;
import com.dallatra.callernamespeaker.utils.MyTellStarterWorker;
import com.dallatra.callernamespeaker.utils.ServiceUtils;

/**
 * Announces the caller while the phone is ringing, and stops MyTell once the call is answered or
 * ends.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // This check covers every phone state, so while disabled, MyTell is not stopped on OFFHOOK
        // or IDLE either.
        if (!SettingsStore.isEnabled(context)) {
            return;
        }

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.e("INcomming number", "Inside EXTRA_STATE_RINGING");

                String incomingNumber = intent.getExtras().getString("incoming_number");
                Log.e("INcomming number", "incoming number : " + incomingNumber);

                e _data;
                o mWorkManager;
                j.a_2 mRequest;

                // A missing or blank number falls through to the generic announcement below.
                if (incomingNumber != null && !incomingNumber.trim().isEmpty()) {
                    String callerName = ContactNameResolver.resolveName(context, incomingNumber);
                    String formatedPhoneNumber = ServiceUtils.formatNumber(incomingNumber);
                    // When no contact matches, the formatted number is spoken instead.
                    if (callerName == null) {
                        callerName = formatedPhoneNumber;
                    }

                    // For example, before "Call from" and after "calling" give "Call from Office
                    // calling". With an empty before message the text starts with a space.
                    String textToSpeech = SettingsStore.getMsgBefore(context) + " " + callerName + " " + SettingsStore.getMsgAfter(context);

                    // On API 26+ the text and speak flag go to MyTellStarterWorker as work input.
                    // The method then returns, so startTellService below runs only on older
                    // releases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        e.a_2 mbuilder = new e.a_2();
                        mbuilder.f(MyTell.TEXT_EXTRA, textToSpeech);
                        mbuilder.e(MyTell.SPEAK_EXTRA, true);
                        _data = mbuilder.a();
                        mWorkManager = o.d();
                        mRequest = new j.a_2(MyTellStarterWorker.class);
                        mRequest.f(_data);
                        mWorkManager.b(mRequest.b());
                        return;
                    } else {
                        Intent i = new Intent(context, MyTell.class);
                        i.putExtra(MyTell.TEXT_EXTRA, textToSpeech);
                        i.putExtra(MyTell.SPEAK_EXTRA, true);
                    }

                } else {

                    // Fixed text; the before and after messages are not used here.
                    String textToSpeech = "incomming call";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        e.a_2 mbuilder = new e.a_2();
                        mbuilder.f(MyTell.TEXT_EXTRA, textToSpeech);
                        mbuilder.e(MyTell.SPEAK_EXTRA, true);

                        _data = mbuilder.a();
                        mWorkManager = o.d();
                        mRequest = new j.a_2(MyTellStarterWorker.class);
                        mRequest.f(_data);
                        mWorkManager.b(mRequest.b());
                        return;
                    } else {
                        Intent i = new Intent(context, MyTell.class);
                        i.putExtra(MyTell.TEXT_EXTRA, textToSpeech);
                        i.putExtra(MyTell.SPEAK_EXTRA, true);
                    }

                }

                ServiceUtils.startTellService(context, MyTell.class);

            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Answering the call stops the announcement.
                ServiceUtils.stopService(context, MyTell.class);
            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d("idel state", "Inside EXTRA_STATE_IDLE");
                ServiceUtils.stopService(context, MyTell.class);
            }
        }

    }

}
