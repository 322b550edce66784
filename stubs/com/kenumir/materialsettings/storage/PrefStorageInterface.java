/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * storage in the SharedPreferences file "<package>_materialsettings".
 */
package com.kenumir.materialsettings.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStorageInterface implements StorageInterface {

	private final SharedPreferences prefs;

	public PrefStorageInterface(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_materialsettings", Context.MODE_PRIVATE);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
