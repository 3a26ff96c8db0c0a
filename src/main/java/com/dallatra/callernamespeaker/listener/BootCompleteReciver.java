package com.dallatra.callernamespeaker.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.work.j;
import androidx.work.o;

import com.dallatra.callernamespeaker.utils.AppHeadStarterWorker;
import com.dallatra.callernamespeaker.utils.ServiceUtils;

/**
 * On API 26+ a receiver cannot freely start a background service, so the start is queued as work
 * for AppHeadStarterWorker. Older releases start AppHeadService directly.
 */
public class BootCompleteReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Caller Name Speeeeeeker", "Brodcaset boot complete");
        Toast.makeText(context, "Broadcast recevier runn caller name speiaker", Toast.LENGTH_LONG).show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            o mWorkManager = o.d();
            j mRequest = j.d(AppHeadStarterWorker.class);
            mWorkManager.b(mRequest);
        } else {
            ServiceUtils.startService(context, AppHeadService.class);
        }

    }

}
