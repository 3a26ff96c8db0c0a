/*
 * Flashes the camera LED when an SMS arrives, if the current ringer mode is enabled in preferences
 * and the sender passes the configured filter. Each start of the service registers an SmsReceiver.
 * Its onReceive reads timing and flash-mode preferences into shared fields, reduces the sender to
 * digits, and applies one of three filters: every sender, phone-book numbers, or numbers from
 * saved contact files. A match opens the camera and calls toggleFlash, which alternates on and off
 * through blinkRunnable on the handler until blinkRunnable releases the camera after fifteen runs.
 * The camera, flash flag and run count are fields shared by these calls.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Vector;

public class FlashNotifService_SMS extends Service {

	/**
	 * Opened for each flash sequence; blinkRunnable releases it and sets it back to null when the
	 * sequence ends.
	 */
	private Camera camera = null;
	/**
	 * Whether the LED is currently lit; toggleFlash reads it to pick the next phase.
	 */
	private boolean flashOn = false;
	/**
	 * Parameters fetched from the currently open camera; toggleFlash changes only the flash mode
	 * before writing them back.
	 */
	private Parameters cameraParameters;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * service, and blinkRunnable runs there.
	 */
	private Handler handler = new Handler();
	private Vector<String> selectedNumbers = new Vector<String>();
	private Vector<String> phoneBookNumbers = new Vector<String>();
	/**
	 * Number of blinkRunnable runs in the current sequence, set back to zero when the sequence
	 * ends.
	 */
	private int blinkCount = 0;

	private SmsReceiver smsReceiver;

	/**
	 * Phase lengths in milliseconds; onReceive overwrites both from preferences before any flash
	 * starts.
	 */
	private int flashOnTime = 200;
	private int flashOffTime = 1000;
	/**
	 * True selects FLASH_MODE_TORCH, false FLASH_MODE_ON; set from the isMedium1_2 preference on
	 * each SMS.
	 */
	private boolean useTorch = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the broadcast registration made by the latest onStartCommand.
		smsReceiver.unregister();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// register() registers the smsReceiver field rather than this, so the field must be
		// assigned before register is called. The receiver of an earlier start is unregistered
		// first, so the one held here is the only one onDestroy has to unregister.
		if (smsReceiver != null) smsReceiver.unregister();
		smsReceiver = new SmsReceiver();
		smsReceiver.register();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Receives SMS_RECEIVED broadcasts and runs the filter and flash logic. register and
	 * unregister act on the outer smsReceiver field rather than on this.
	 */
	private class SmsReceiver extends BroadcastReceiver {

		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
			registerReceiver(smsReceiver, intentFilter);
		}

		public void unregister() {
			unregisterReceiver(smsReceiver);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

				// ---get the SMS message passed in---
				Bundle bundle = intent.getExtras();
				SmsMessage[] msgs = null;
				String senderNum = null;
				// Preferences are read again for each message, so changes made in
				// FlashTestActivity apply to the next SMS. A stored 9999 is replaced by 500 ms.
				flashOnTime = PrefsManager.getInstance(getApplicationContext()).getInt("flashOnTime2");
				flashOnTime = (flashOnTime == 9999) ? 500 : flashOnTime;
				flashOffTime = PrefsManager.getInstance(getApplicationContext()).getInt("flashOffTime2");
				flashOffTime = (flashOffTime == 9999) ? 500 : flashOffTime;

				if (PrefsManager.getInstance(getApplicationContext()).getBoolean("isMedium1_2")) {
					useTorch = true;
				} else {
					useTorch = false;
				}
				if (bundle != null) {
					// ---retrieve the SMS message received---
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					// A long message can arrive as several PDUs; each one is parsed, and senderNum
					// ends up holding the address of the last.
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						senderNum = msgs[i].getOriginatingAddress();
					}

				}// bundle null
				// Reduced to digits so it compares equal to stored numbers that were cleaned the
				// same way.
				senderNum = extractDigits(senderNum);
				if (shouldFlash()) {
					// The allContacts2 value is compared with char codes: 'p' or 9999 flashes for
					// every sender, 'f' checks the phone book, and any other value checks the
					// saved selected contacts.
					if ((PrefsManager.getInstance(getApplicationContext()).getInt("allContacts2") == 'p')
							|| (PrefsManager.getInstance(getApplicationContext()).getInt("allContacts2") == 9999)) {

						// Flash for every sender
						try {
							camera = Camera.open();
							cameraParameters = camera.getParameters();
							try {
								// The camera gets a throwaway preview texture before toggleFlash
								// calls startPreview.
								camera.setPreviewTexture(new SurfaceTexture(0));
							} catch (IOException e) {
								e.printStackTrace();
							}
							toggleFlash();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}// if flash for all
					else if (PrefsManager.getInstance(getApplicationContext()).getInt("allContacts2") == 'f') {
						// Rebuilt from the contacts provider for every message, so added or
						// removed contacts are seen without restarting the service.
						phoneBookNumbers.clear();
						Cursor mcursorPhoneBookNumbers = context.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
						// ---check if there are phone numbers---
						if (mcursorPhoneBookNumbers.moveToFirst()) {
							while (!mcursorPhoneBookNumbers.isAfterLast()) {
								String pNo = mcursorPhoneBookNumbers.getString(mcursorPhoneBookNumbers
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								phoneBookNumbers.add(extractDigits(pNo));
								mcursorPhoneBookNumbers.moveToNext();
							}
						}
						mcursorPhoneBookNumbers.close();
						flashIfListed(senderNum, phoneBookNumbers);
					}// if flash from phonebook contacts
					else {
						loadSelectedContacts();
						flashIfListed(senderNum, selectedNumbers);
					}// if flash from selected.

				}

			}// if SMS_RECEIVED
		}// on receive method
	}// broadcast receiver class

	/**
	 * Opens the camera and starts a flash sequence if senderNum matches an entry in numbers. A
	 * sender with fewer than ten digits must equal an entry exactly. A longer one is compared on
	 * its last ten digits, so "15551234567" and an entry "5551234567" both reduce to "5551234567"
	 * and match. An empty list never matches.
	 */
	private void flashIfListed(String senderNum, Vector<String> numbers) {

		if (senderNum.length() < 10) {
			boolean found = false;
			for (int i = 0; i < numbers.size(); i++) {
				if (senderNum.equals(numbers.get(i))) {
					found = true;
					break;
				}
			}
			if (found) {
				// found
				try {
					camera = Camera.open();
					cameraParameters = camera.getParameters();
					toggleFlash();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// compare only the last 10 digits
			senderNum = senderNum.substring(senderNum.length() - 10);
			boolean found = false;
			for (int i = 0; i < numbers.size(); i++) {
				// An entry shorter than ten digits cannot share a ten-digit suffix, and substring
				// would throw on it, so it is skipped.
				if (numbers.get(i).length() < 10) {
					continue;
				}
				String tempString = numbers.get(i).substring(numbers.get(i).length() - 10);
				if (senderNum.equals(tempString)) {
					found = true;
					break;
				}
			}
			if (found) {
				// found
				try {
					camera = Camera.open();
					cameraParameters = camera.getParameters();
					toggleFlash();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Maps the current ringer mode to its preference. Silent, vibrate and normal each have their
	 * own flag, and any other mode flashes.
	 */
	private boolean shouldFlash() {
		boolean shouldFlash = false;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			shouldFlash = PrefsManager.getInstance(getApplicationContext()).getBoolean("isFlashOnSilent2");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			shouldFlash = PrefsManager.getInstance(getApplicationContext()).getBoolean("isFlashOnVibration2");
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			shouldFlash = PrefsManager.getInstance(getApplicationContext()).getBoolean("isFlashOnNormal2");
			break;
		default:
			shouldFlash = true;
			break;
		}
		return shouldFlash;
	}

	/**
	 * Rebuilds selectedNumbers from every file in the contact-list directory on external storage.
	 * Each file must hold one serialized SavedContactList. A file that fails to read is logged and
	 * skipped, and the remaining files are still read. Nothing is loaded when storage is not
	 * mounted or the directory is absent.
	 */
	private void loadSelectedContacts() {
		// Cleared first so numbers from earlier messages do not pile up.
		selectedNumbers.clear();
		String state = Environment.getExternalStorageState();
		if (!(state.equals(Environment.MEDIA_MOUNTED))) {
			// External storage can't be accessed
			return;
		}
		String root = Environment.getExternalStorageDirectory().toString();
		File dir = new File(root, "System_Data/Flash_For_CM_Data/Selected_Contacts_List");
		if (dir.exists()) {
			String[] files = dir.list();
			for (int i = 0; i < files.length; i++) {
				File file = new File(dir, files[i]);
				// The stream is closed however the read ends.
				try (ObjectInputStream inputStream = openContactListStream(file)) {
					SavedContactList contactList = (SavedContactList) inputStream.readObject();

					for (int j = 0; j < contactList.getNumbers().size(); j++) {

						String tempNumber = contactList.getNumbers().get(j);
						String robinNumber = extractDigits(tempNumber);

						selectedNumbers.add(robinNumber);
					}
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Opens an object stream that refuses, with InvalidClassException, any class that
	 * isContactListClass rejects and every dynamic proxy. loadSelectedContacts catches that
	 * exception as an IOException.
	 */
	private ObjectInputStream openContactListStream(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isContactListClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in contact list");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in contact list");
			}
		};
	}

	/**
	 * Accepts SavedContactList, its nested classes, java.lang and java.util classes, and arrays of
	 * these or of primitives. Array names lose their brackets and the L...; wrapper, so
	 * "[Ljava.lang.String;" becomes "java.lang.String" and passes. "[I" leaves the single letter
	 * "I" and passes as a primitive array.
	 */
	private static boolean isContactListClass(String name) {
		String n = name;
		boolean isArray = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			isArray = true;
		}
		if (isArray) {
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		return n.equals(SavedContactList.class.getName()) || n.startsWith(SavedContactList.class.getName() + "$")
				|| n.startsWith("java.lang.") || n.startsWith("java.util.");
	}

	/**
	 * Runs once per phase. The first toggleFlash lights the LED, runs 1 to 14 each toggle it (run
	 * 14 leaves it lit), and run 15 ends the sequence and releases the camera. That gives eight on
	 * phases and seven off phases, about 7.5 s when both times are 500 ms.
	 */
	private Runnable blinkRunnable = new Runnable() {
		public void run() {
			blinkCount++;
			if (blinkCount < 15) {
				toggleFlash();
			} else {
				handler.removeCallbacks(blinkRunnable);
				// Resetting the count and the flag lets the next SMS start a fresh sequence that
				// begins with the LED on.
				blinkCount = 0;
				flashOn = false;
				if (camera != null) {
					Log.d("Camera Released ...", "Camera Released ...");
					camera.release();
					camera = null;
				}
			}
		}
	};

	/**
	 * Alternates on and off and reschedules blinkRunnable each time. With a null camera only the
	 * timing runs. Errors from setParameters are ignored.
	 */
	private void toggleFlash() {
		if (!flashOn) {
			if (camera != null) {
				if (useTorch) {
					Log.d("FLASH_MODE_TORCH ...", "FLASH_MODE_TORCH ...");
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				} else {
					Log.d("FLASH_MODE_ON ...", "FLASH_MODE_ON ...");
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_ON);
				}

				try {
					camera.setParameters(cameraParameters);
				} catch (Exception e1) {
				}
				camera.startPreview();
			}

			flashOn = true;
			// The next run switches the LED off after flashOnTime.
			handler.postDelayed(blinkRunnable, flashOnTime);
		}

		else {
			try {
				if (camera != null) {
					Log.d("Flash Off ...", "Flash Off ...");
					cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParameters);
				}
			} catch (Exception e) {
			}
			flashOn = false;
			// The next run lights it again after flashOffTime, or ends the sequence.
			handler.postDelayed(blinkRunnable, flashOffTime);
		}
	}

	/**
	 * Keeps, in order, only the characters for which Character.isDigit is true. "+1 (555)
	 * 123-4567" becomes "15551234567", and a string with no digits becomes empty.
	 */
	private String extractDigits(String src) {
		String filtered = "";
		for (int i = 0; i < src.length(); i++) {
			if (Character.isDigit(src.charAt(i))) {
				filtered += src.charAt(i);
			}
		}

		return filtered;
	}
}
