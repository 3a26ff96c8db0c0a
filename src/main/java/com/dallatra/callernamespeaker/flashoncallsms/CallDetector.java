/*
 * Blinks the camera flash for incoming calls. start() registers a call-state listener and stop()
 * unregisters it. On a ringing state, with no camera held and the ringer-mode setting allowing it,
 * startFlash opens the camera, loads the on/off times and flash mode, and runs blink once. blink
 * then keeps re-posting itself on the shared Handler. Any other state, or stop(), goes through
 * stopFlash, which cancels the pending blink before it turns the flash off and releases the
 * camera. camera, cameraParameters and flashOn are shared by all these steps.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;

/**
 * Blinks the camera flash while a call rings, with the ringer-mode switches, times and flash mode
 * that FlashNotifService_SMS uses. Answering or ending the call stops the blinking and releases the
 * camera.
 */
public class CallDetector {

	private Context context;
	private TelephonyManager telephonyManager;
	private Camera camera = null;
	private Parameters cameraParameters;
	private boolean flashOn = false;
	private boolean useTorch = true;
	private int flashOnTime = 500;
	private int flashOffTime = 500;
	private Handler handler = new Handler();

	private PhoneStateListener callStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				// The null check keeps a repeated ringing callback from opening the camera a
				// second time while a blink loop is already running.
				if (camera == null && shouldFlash())
					startFlash();
			} else {
				stopFlash();
			}
		}
	};

	/**
	 * Each run flips the flash and schedules the next flip after the on or off time, until
	 * stopFlash removes it.
	 */
	private Runnable blink = new Runnable() {
		public void run() {
			// Toggling before acting means a run that starts with flashOn false turns the light
			// on, which is why startFlash resets the flag first.
			flashOn = !flashOn;
			if (flashOn)
				cameraParameters.setFlashMode(useTorch ? Parameters.FLASH_MODE_TORCH : Parameters.FLASH_MODE_ON);
			else
				cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			// A failed setParameters is swallowed, so the loop keeps rescheduling even if the
			// light does not change.
			try {
				camera.setParameters(cameraParameters);
			} catch (Exception e) {
			}
			if (flashOn)
				camera.startPreview();
			// The delay follows the new state. With an on time of 500 and an off time of 300, the
			// light stays lit 500 ms, then dark 300 ms, and so on.
			handler.postDelayed(blink, flashOn ? flashOnTime : flashOffTime);
		}
	};

	public CallDetector(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void start() {
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void stop() {
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		// Stopping the flash here also ends a blink loop left running when the listener is removed
		// during a ringing call.
		stopFlash();
	}

	/**
	 * Unknown ringer modes default to flashing.
	 */
	private boolean shouldFlash() {
		// Each mode reads its own boolean setting, so silent, vibrate and normal are switched
		// independently.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			return PrefsManager.getInstance(context).getBoolean("isFlashOnSilent2");
		case AudioManager.RINGER_MODE_VIBRATE:
			return PrefsManager.getInstance(context).getBoolean("isFlashOnVibration2");
		case AudioManager.RINGER_MODE_NORMAL:
			return PrefsManager.getInstance(context).getBoolean("isFlashOnNormal2");
		default:
			return true;
		}
	}

	private void startFlash() {
		// A stored 9999 means the times were never set and stands for 500 ms.
		flashOnTime = PrefsManager.getInstance(context).getInt("flashOnTime2");
		flashOnTime = (flashOnTime == 9999) ? 500 : flashOnTime;
		flashOffTime = PrefsManager.getInstance(context).getInt("flashOffTime2");
		flashOffTime = (flashOffTime == 9999) ? 500 : flashOffTime;
		// A true setting selects torch mode for the lit phase, otherwise FLASH_MODE_ON.
		useTorch = PrefsManager.getInstance(context).getBoolean("isMedium1_2");
		try {
			camera = Camera.open();
			cameraParameters = camera.getParameters();
			try {
				// A preview surface is set so that startPreview in blink has a target; if this
				// fails it is only logged, and blinking still starts.
				camera.setPreviewTexture(new SurfaceTexture(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			flashOn = false;
			blink.run();
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing camera on failure lets the next ringing callback try again, and makes
			// stopFlash skip release.
			camera = null;
		}
	}

	private void stopFlash() {
		// The pending blink is removed before the release below, so no queued run touches a
		// released camera.
		handler.removeCallbacks(blink);
		flashOn = false;
		if (camera != null) {
			try {
				cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParameters);
			} catch (Exception e) {
			}
			camera.release();
			// Resetting to null is what lets the ringing check in the listener start a new loop.
			camera = null;
		}
	}
}
