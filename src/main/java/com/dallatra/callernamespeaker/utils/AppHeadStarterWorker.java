/*
 * Restarts AppHeadService from background work: when WorkManager runs this worker, it passes the
 * application context and the service class to CommonUtils.startServiceIfStopped.
 */
package com.dallatra.callernamespeaker.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dallatra.callernamespeaker.c.CommonUtils;
import com.dallatra.callernamespeaker.listener.AppHeadService;

public class AppHeadStarterWorker extends Worker {
    public AppHeadStarterWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("Worker Class", "inside worker clas");
        CommonUtils.startServiceIfStopped(getApplicationContext(), AppHeadService.class);
        // Success is reported without checking what the start call did, so WorkManager does not
        // retry this work after a normal return.
        return Result.success();
    }
}
