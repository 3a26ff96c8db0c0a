package com.dallatra.callernamespeaker.flashoncallsms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Watches calls through CallDetector from start until destroy. Binding is not supported, so onBind
 * returns null.
 */
public class FlashNotifService_CALL extends Service {
	
	private CallDetector callDetector;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();     
		callDetector.stop();
	}	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Each start command creates and starts a new detector, stopping the one before, so the one
		// held here is the only one onDestroy has to stop.
		if (callDetector != null) callDetector.stop();
		callDetector 	= new CallDetector(getApplicationContext());      
		callDetector.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
}
