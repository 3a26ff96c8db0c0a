/*
 * Broadcast receiver that logs, shows a toast, and brings up AppHeadService. On API 26 and up it
 * enqueues a one-time AppHeadStarterWorker through WorkManager. On older releases it starts the
 * service directly with CommonUtils.startServiceIfStopped.
 */
package com.dallatra.callernamespeaker.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dallatra.callernamespeaker.utils.AppHeadStarterWorker;
import com.dallatra.callernamespeaker.c.CommonUtils;

public class BootCompleteReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Caller Name Speeeeeeker", "Brodcaset boot complete");
        Toast.makeText(context, "Broadcast recevier runn caller name speiaker", Toast.LENGTH_LONG).show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The worker runs after onReceive returns; the receiver does not wait for it.
            WorkManager mWorkManager = WorkManager.getInstance();
            OneTimeWorkRequest mRequest = OneTimeWorkRequest.from(AppHeadStarterWorker.class);
            mWorkManager.enqueue(mRequest);
        } else {
            CommonUtils.startServiceIfStopped(context, AppHeadService.class);
        }

    }

}
