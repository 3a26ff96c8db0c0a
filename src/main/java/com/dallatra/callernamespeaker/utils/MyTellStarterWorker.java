/*
 * Hands a name or message to the MyTell service from background work. It reads the text and a
 * call-or-SMS flag from the work's input data and copies them into an intent. It starts MyTell
 * only if CommonUtils reports that the service is not running.
 */
package com.dallatra.callernamespeaker.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dallatra.callernamespeaker.MyTell;
import com.dallatra.callernamespeaker.c.CommonUtils;

public class MyTellStarterWorker extends Worker {
    /**
     * Captured in the constructor so that doWork can read the values supplied when the work was
     * enqueued.
     */
    private Data inputData;
    private Context context;
    public MyTellStarterWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        inputData = workerParams.getInputData();
    }
    @NonNull
    @Override
    public Result doWork() {
        if(inputData!=null) {
        Log.d("Worker Class", "inside worker clas");
        String message = inputData.getString(MyTell.nameKey);
        // The flag defaults to true, so input without it is treated as a call.
        boolean isCall = inputData.getBoolean(MyTell.callOrSmsKey, true);
        Intent tellerIntent = new Intent(context, MyTell.class);
        tellerIntent.putExtra(MyTell.nameKey, message);
        tellerIntent.putExtra(MyTell.callOrSmsKey, isCall);
        // If MyTell is already running, this intent is never sent, and its name does not reach the
        // service.
        if (!CommonUtils.isServiceRunning(context, MyTell.class.getName())) {
            // Work runs with the app in the background, where API 26+ allows only foreground starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(tellerIntent);
            else
                context.startService(tellerIntent);
        }
    }
        return Result.success();
    }
}
