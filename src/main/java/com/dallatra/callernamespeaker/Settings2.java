/*
 * Static getters and setters for the speaker's voice and call settings, kept in the
 * "CallerNameSpeaker" preferences file. Each call opens the file again and commits synchronously,
 * so no state is cached in this class. SmsDialogActivity reads the voice speed and pitch as
 * indices into AdConfig.speechRates and AdConfig.pitches.
 */
package com.dallatra.callernamespeaker;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings2 {
	
	public static void setVoiceSpeed(Context context,int value) {
		// MODE_MULTI_PROCESS makes the file reload when another process has changed it, so readers
		// in other processes get the latest values.
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		// Nothing checks the range. SmsDialogActivity uses this value as an array index, so it
		// must be a valid index into AdConfig.speechRates.
		edit.putInt("VoiceSpeed", value);
		// commit() writes to storage before it returns. Its boolean result is not checked.
		edit.commit();
	}

	public static void setVoicePitch(Context context,int value) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		// Also used unchecked as an index into AdConfig.pitches.
		edit.putInt("VoicePitch", value);
		edit.commit();
	}
	
	public static void setMsgBefore(final Context context,String value) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("MsgBefore", value);
		edit.commit();
	}

	public static void setMsgAfter(final Context context,String value) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("MsgAfter", value);
		edit.commit();
	}
	
	public static void setRepeatSpeaker(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("RepeatSpeaker", value);
		edit.commit();
	}
	
	public static boolean isRepeatSpeaker(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		// Returns true until a value has been stored.
		return prefs.getBoolean("RepeatSpeaker", true);
	}
	
	public static void setLowerRingtone(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("LowerRingtone", value);
		edit.commit();
	}
	
	public static boolean isLowerRingtone(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		// Returns true until a value has been stored.
		return prefs.getBoolean("LowerRingtone", true);
	}
	
	public static void setInitialDelay(Context context,int value) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("InitialDelay", value);
		edit.commit();
	}
	
	public static void setEnableCallConfirm(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("EnableCallConfirm", value);
		edit.commit();
	}
	
	public static boolean isEnableCallConfirm(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		// Returns true until a value has been stored.
		return prefs.getBoolean("EnableCallConfirm", true);
	}
	
	public static int getVoiceSpeed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		// The default of 2 is used directly as an index, so AdConfig.speechRates needs at least
		// three entries even before any value is saved.
		return prefs.getInt("VoiceSpeed", 2);
	}
	
	public static int getVoicePitch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		// The default of 2 indexes AdConfig.pitches in the same way, so that array needs at least
		// three entries as well.
		return prefs.getInt("VoicePitch", 2);
	}
	
	public static int getInitialDelay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		// Default 5 when unset. No unit is applied here, and callers decide how to read it.
		return prefs.getInt("InitialDelay", 5);
	}

	public static String getMsgBefore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		return prefs.getString("MsgBefore", "");
	}
	
	public static String getMsgAfter(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CallerNameSpeaker",Context.MODE_MULTI_PROCESS);
		// Default "Calling" when no text has been saved.
		return prefs.getString("MsgAfter", "Calling");
	}
}
