/*
 * Opens one named SharedPreferences file in multi-process mode behind a lazily created static
 * instance. Typed getters fall back to fixed defaults for missing keys, and each setter commits a
 * single value synchronously.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsManager {

	private SharedPreferences preferences;
	public static PrefsManager instance;

	private PrefsManager(Context context) {
		preferences = context.getSharedPreferences("selectionPref2",
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * The first context passed decides which preferences are opened; later callers share that
	 * instance whatever context they pass.
	 */
	public static PrefsManager getInstance(Context context) {
		if (instance == null)
			instance = new PrefsManager(context);
		return instance;
	}

	public String getString(String key) {
		return preferences.getString(key, "defaultStoreValue2");
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes before returning, and its success flag is ignored.
		editor.commit();
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setStringSet(String key, Set<String> stringSet) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(key, stringSet);
		editor.commit();

	}

	public void setBoolean(String key, boolean bool) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, bool);
		editor.commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 9999);
	}

	public boolean getBoolean(String key) {
		// Missing boolean keys read as true, so flash toggles start out enabled.
		return preferences.getBoolean(key, true);
	}

	public Set<String> getStringSet(String key) {
		// Returns null for a missing key, so callers must check before iterating.
		return preferences.getStringSet(key, null);
	}

}
