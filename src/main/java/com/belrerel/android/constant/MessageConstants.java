/*
 * Provides the fixed subject lines, message body and recipient used for sharing the app by email
 * and for reporting a problem by email.
 */
package com.belrerel.android.constant;

public class MessageConstants {
	/**
	 * This is an HTML line break rather than a newline, so EMAIL_SHARE_CONTENT forms an HTML body
	 * in which two breaks in a row leave a blank gap.
	 */
	private static final String NEW_LINE = "<br />";
	public static final String EMAIL_SHARE_SUBJECT = "dictate2us transcription services on Android Devices";
	public static final String EMAIL_SHARE_CONTENT = "Dear (insert your friends name here),"+NEW_LINE+NEW_LINE+"I would like to recommend that you download the d2u Transcriber app from the Google Play Store."+NEW_LINE+NEW_LINE+
                                                     "For more information on the d2u service please click <a href='https://www.voicenotes.example/services/'>here.</a>";
	
	public static final String EMAIL_REPORT_SUBJECT = "dictate2us Report a Problem";
	public static final String EMAIL_REPORT_SENDTO = "appsupport@voicenotes.example";
	
}
