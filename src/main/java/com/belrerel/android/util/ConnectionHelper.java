/*
 * Answers true only when there is an active network that reports itself both available and
 * connected; with no active network getActiveNetworkInfo returns null and the answer is false.
 */
package com.belrerel.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {

	public static boolean hasInternetConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		return info != null && info.isAvailable() && info.isConnected();
	}
}
