/*
 * Accessibility service that blinks the camera flash when a user-selected app posts a
 * notification. onAccessibilityEvent checks the ringer mode, the app list and the alerts switch.
 * It then loads the on and off durations, opens the camera and makes the first toggleFlash call.
 * From there, toggleFlash and blinkRunnable reschedule each other through the handler until the
 * count runs out and the camera is released.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.dallatra.callernamespeaker.c.CommonUtils;

import java.io.IOException;
import java.util.Set;

public class AnotherAppNotifService extends AccessibilityService{

	private Camera           camera          = null;
	private int              flashOnTime     = 200;
	private int              flashOffTime    = 1000;
	private Camera.Parameters cameraParams;
	private boolean          torchMode       = true;
	private boolean          flashOn         = false;
	private int              blinkCount      = 0;
	/**
	 * Created along with the service, so it posts to the main looper, which is the same thread
	 * that delivers accessibility events.
	 */
	private Handler          handler         =new Handler();

	// Blink Runnable
	private Runnable blinkRunnable = new Runnable() {
		// Each run advances blinkCount and toggles while the count is below 14, giving 13 toggles
		// after the first: seven on phases and seven off phases. At 500 ms each, that lasts about
		// 7 s. The 14th run then releases the camera and resets the count for the next alert.
		@Override
		public void run() {
			blinkCount++;

			if(blinkCount < 14) {
				toggleFlash();
			}else{
				handler.removeCallbacks(blinkRunnable);
				blinkCount = 0;
				flashOn    = false;

				if(camera != null){
					Log.d("Camera Released ...","Camera Released ...");
					camera.release();
					camera    = null;
				}


			}
		}
	};

	/**
	 * Maps the current ringer mode to its stored per-mode setting; any mode other than normal,
	 * silent or vibrate allows the flash.
	 */
	private boolean isRingerAllowingFlash() {

		AudioManager audio = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		switch( audio.getRingerMode() ){
			
			case AudioManager.RINGER_MODE_NORMAL:
				Log.d("Ringer mode Normal ..","Ringer mode Normal ..");
				return PrefsManager.getInstance(getApplicationContext()).getBoolean("isFlashOnNormal2");
			case AudioManager.RINGER_MODE_SILENT:
				Log.d("Ringer mode silent ..","Ringer mode silent ..");
				return PrefsManager.getInstance(getApplicationContext()).getBoolean("isFlashOnSilent2");
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.d("Ringer mode vibrate ..","Ringer mode vibrate ..");
				return PrefsManager.getInstance(getApplicationContext()).getBoolean("isFlashOnVibration2");
			default:
				Log.d("Ringer mode other ..","Ringer mode other ..");
				return true;
		}

	}

	/**
	 * Flips the flash and schedules the next blinkRunnable run after the phase just entered:
	 * flashOnTime after turning on, flashOffTime after turning off. Exceptions from setParameters
	 * are swallowed, so the schedule continues, and it also continues when camera is null.
	 */
	private void toggleFlash(){
		if(!flashOn){
			if(camera != null){
				if(torchMode){ // use torch mode when it is selected in the settings
					Log.d("FLASH_MODE_TORCH ...","FLASH_MODE_TORCH ...");
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}else{
					Log.d("FLASH_MODE_ON ...","FLASH_MODE_ON ...");
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
				try{
					camera.setParameters(cameraParams);
				}catch (Exception e){}

				camera.startPreview();
			}
			flashOn = true;
			handler.postDelayed(blinkRunnable, flashOnTime);
		}else{
			try{
				if(camera != null) {
					Log.d("Flash Off ...","Flash Off ...");
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParams);
				}
			}catch (Exception e){}
			flashOn = false;
			handler.postDelayed(blinkRunnable, flashOffTime);
		}
	}


	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

		if(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED){

			Log.d("package Name of App ............",""+event.getPackageName());

			if(!isRingerAllowingFlash())
				return;

			if(event.getParcelableData() instanceof Notification){

				Set<String> selectedApps = PrefsManager.getInstance(getApplicationContext()).getStringSet("selectedApps2");
				if(selectedApps != null
						&& selectedApps.contains(""+event.getPackageName())) {

					Log.d("selected app ............","......"+event.getPackageName());

					// Flashes only when the app alerts switch holds "on2" and the notifying app is
					// not itself in the foreground.
					if(PrefsManager.getInstance(getApplicationContext()).getString("appAlerts2").equals("on2")
							&& !CommonUtils.isAppInForeground(getApplicationContext(),""+event.getPackageName())){



						flashOnTime = PrefsManager.getInstance(getApplicationContext()).getInt("flashOnTime2");

						// A stored value of 9999 is replaced with 500 ms; any other value is used
						// as the duration in milliseconds.
						flashOnTime = (flashOnTime==9999 ? 500: flashOnTime);

						flashOffTime = PrefsManager.getInstance(getApplicationContext()).getInt("flashOffTime2");
						flashOffTime =(flashOffTime == 9999 ? 500 : flashOffTime);

						if(PrefsManager.getInstance(getApplicationContext()).getBoolean("isMedium1_2")){
							torchMode = true;
						}else{
							torchMode = false;
						}

						try {
							camera 			= Camera.open();
							cameraParams 	= camera.getParameters();

							try{
								// Gives the camera a preview surface so startPreview in
								// toggleFlash can run; if this fails, the error is printed and the
								// flash is still attempted.
								camera.setPreviewTexture(new SurfaceTexture(0));
							}catch (IOException e){
								e.printStackTrace();
							}

							// If opening the camera throws, this call is skipped and no blink is
							// scheduled for this notification.
							toggleFlash(); // Turn the flash on
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}

			}
		}
	}

	@Override
	public void onInterrupt() {
	}
	
	
	
}
