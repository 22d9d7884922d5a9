/*
 * Each check reads the current external storage state afresh and compares it with one state:
 * mounted, mounted read-only or shared. Two calls can therefore disagree if the state changes
 * between them.
 */
package com.belrerel.android.util;

import android.os.Environment;

public class StorageHelper {

	public static boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isExternalStorageReadOnly() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	public static boolean isExternalStorageShared() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
	}

}
