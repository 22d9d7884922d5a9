/*
 * Shows a titled alert with an OK button that only closes it; show returns at once and does not
 * wait for the user.
 */
package com.belrerel.android.util;

import android.app.AlertDialog;
import android.content.Context;

public class MessageBoxUtil {

	public static void showMessage(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
