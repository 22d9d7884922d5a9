/*
 * Holds the relative server action names for login, detail editing, audio upload, upload form data
 * and password change as shared string constants.
 */
package com.belrerel.android.constant;

public class ActionConstants {
	public static final String ACTION_LOGIN = "androidLogin.do";
	public static final String ACTION_EDIT_DETAILS = "androidEditDetails.do";
	public static final String ACTION_UPLOAD = "audioReceiver.do";
	public static final String ACTION_FORM_DETAILS = "androidUploadForm.do";
	public static final String ACTION_CHANGE_PASSWORD = "androidChangePassword.do";
}
