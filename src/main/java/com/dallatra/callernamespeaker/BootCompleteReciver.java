/*
 * When a broadcast arrives, starts RegisterListenerService through CommonUtils if it is stopped,
 * but only while Settings2 reports call confirmation as enabled.
 */
package com.dallatra.callernamespeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallatra.callernamespeaker.c.CommonUtils;

public class BootCompleteReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Settings2.isEnableCallConfirm(context)) {
            CommonUtils.startServiceIfStopped(context, RegisterListenerService.class);
        }
    }
}
