/*
 * Plain stand-in for the com.kenumir.materialsettings settings-screen library (not served here):
 * the storage that the items read and write.
 */
package com.kenumir.materialsettings.storage;

public interface StorageInterface {

	boolean getBoolean(String key, boolean defaultValue);

	void putBoolean(String key, boolean value);
}
