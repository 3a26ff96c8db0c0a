/*
 * Broadcast receiver that, for whatever broadcast it receives, starts each of the three flash
 * services whose stored switch equals "on2". It makes the same checks as startEnabledServices in
 * the home screen.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartServices extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(PrefsManager.getInstance(context).getString("appAlerts2").equals("on2"))
			context.startService(new Intent(context, AnotherAppNotifService.class));
		
		if(PrefsManager.getInstance(context).getString("callAlert2").equals("on2"))
			context.startService(new Intent(context, FlashNotifService_CALL.class));
		
		if(PrefsManager.getInstance(context).getString("messageAlert2").equals("on2"))
			context.startService(new Intent(context, FlashNotifService_SMS.class));
		
	}
}
