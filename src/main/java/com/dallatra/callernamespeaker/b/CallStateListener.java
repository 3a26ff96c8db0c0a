/*
 * Turns phone-state callbacks into a message for the MyTell service. When a call rings, it looks
 * up the caller's contact name, or falls back to the number spelled digit by digit. It wraps that
 * in the user's stored before and after text and starts MyTell with it. When the call is answered
 * or ends, it stops MyTell if that is still running.
 */
package com.dallatra.callernamespeaker.b;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dallatra.callernamespeaker.MyTell;
import com.dallatra.callernamespeaker.c.CommonUtils;
import com.dallatra.callernamespeaker.c.ContactLookup;
import com.dallatra.callernamespeaker.Settings2;

public class CallStateListener extends PhoneStateListener {
	private Context context;

	public CallStateListener(Context c) {
		super();
		context = c;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (TelephonyManager.CALL_STATE_RINGING == state) {

			String name = ContactLookup.getContactName(context, incomingNumber);
			String number = CommonUtils.spellOut(incomingNumber);

			// Unknown callers are announced digit by digit
			if(name == null){
				name = number;
			}

			// For example, before text "Call from", an unknown number "12" and after text
			// "calling" give "Call from one two  calling". The double space comes from spellOut's
			// trailing space.
			String msg = Settings2.getMsgBefore(context)+" "+name+" "+Settings2.getMsgAfter(context);
			
			Intent intent = new Intent(context, MyTell.class);
			intent.putExtra( MyTell.nameKey, msg );
			intent.putExtra( MyTell.callOrSmsKey, true );
			context.startService(intent);

		}
		// Off-hook and idle both stop the service, so the announcement ends once the call is
		// answered or ends. The running check makes repeated idle callbacks harmless.
		if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
			CommonUtils.stopServiceIfRunning(context, MyTell.class);
		}

		if (state == TelephonyManager.CALL_STATE_IDLE) {
			CommonUtils.stopServiceIfRunning(context, MyTell.class);
		}

	}
}
