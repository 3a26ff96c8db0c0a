/*
 * Stores the SMS popup settings (read sender, read content, vibrate, popup, mark read) and the
 * quick-reply templates in one preferences file. Every boolean getter defaults to true. Templates
 * are kept as numbered string keys, with a separate boolean marker under the bare key that records
 * that a list has been saved. The first call to getQuickTemplates seeds the list from
 * ReplyTemplates.
 */
package com.dallatra.callernamespeaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Vector;

public class SmsPreferences {
	private static String readSenderKey   = "ReadSender";
	private static String readContentKey  = "ReadContent";
	/**
	 * The file name is this class's fully qualified name plus "1", so renaming or moving the class
	 * changes which file is read.
	 */
	private static String prefsName       = SmsPreferences.class.getName() + "1";
	private static String vibrateKey      = "VibrateOnSMS";
	private static String popupKey        = "EnableSMSPopUP";
	private static String markReadKey     = "MarkRead";	
	private static String quickTemplatesKey = "QuickTemplates";
	
	public static void setReadSender(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		Editor edit = prefs.edit();
		edit.putBoolean(readSenderKey, value);
		edit.commit();
	}
	
	/**
	 * Template i is stored under "QuickTemplates"+i, for example "QuickTemplates0". The key after
	 * the last one is removed, so a shorter list is read back without the old tail.
	 */
	public static void setQuickTemplates(Context context,String[] templates) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		Editor edit = prefs.edit();
		for (int i=0; i<templates.length; ++i) {
			edit.putString(quickTemplatesKey+i, templates[i]);
		}
		edit.remove(quickTemplatesKey+templates.length);
		edit.commit();
	}

	public static boolean isReadSender(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		// SmsDialogActivity checks this when it builds the spoken text.
		return prefs.getBoolean(readSenderKey, true);
	}
	
	private static String[] defaultTemplates() {
		// Hands back the ReplyTemplates array object itself.
		return ReplyTemplates.templates;
	}
	
	public static void setReadContent(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		Editor edit = prefs.edit();
		edit.putBoolean(readContentKey, value);
		edit.commit();
	}
	
	public static boolean isReadContent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		return prefs.getBoolean(readContentKey, true);
	}

	// Vibrate on SMS Arrival

	public static void setVibrateOnSms(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		Editor edit = prefs.edit();
		edit.putBoolean(vibrateKey, value);
		edit.commit();
	}
	
	public static boolean isVibrateOnSms(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		return prefs.getBoolean(vibrateKey, true);
	}
	
	
	// SMS Popup
	public static void setEnableSmsPopup(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		Editor edit = prefs.edit();
		edit.putBoolean(popupKey, value);
		edit.commit();
	}
	
	public static boolean isEnableSmsPopup(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		return prefs.getBoolean(popupKey, true);
	}
	
	
	// Mark read
	
	public static void setMarkRead(Context context,boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		Editor edit = prefs.edit();
		edit.putBoolean(markReadKey, value);
		edit.commit();
	}
	
	public static boolean isMarkRead(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		return prefs.getBoolean(markReadKey, true);
	}
	
	// Templates 
	public static String[] getQuickTemplates(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS );
		
		// The marker is a boolean under the bare "QuickTemplates" key, separate from the numbered
		// string keys, and it is written only once, in the else branch.
		if(prefs.contains(quickTemplatesKey)) {
			
			int i;
			Vector<String> v = new Vector<String>();
			
			// Reading stops at the first missing key or empty string. With keys 0 to 9 saved, 10
			// templates come back. If key 3 holds "", only templates 0 to 2 come back.
			for (i=0; null != prefs.getString(quickTemplatesKey+i, null); ++i) {
				String tpl = prefs.getString(quickTemplatesKey+i, null);
				if (tpl.equals("")) {
					break;
				}
				v.add(tpl);
			}
			String[] templates = new String[v.size()];
			v.copyInto(templates);
			return templates;
		} else {
			Editor edit = prefs.edit();
			// The marker is committed first, and setQuickTemplates then writes the defaults in a
			// second commit.
			edit.putBoolean(quickTemplatesKey, true);
			edit.commit();
			String[] defaultTemplates = defaultTemplates();
			setQuickTemplates(context, defaultTemplates);
			// The defaults are returned directly, so this first call does not read back from the
			// file.
			return defaultTemplates;
		}
	}
	
}
