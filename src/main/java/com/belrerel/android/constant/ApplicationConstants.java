/*
 * Gathers the app's fixed values: server addresses, timeouts, recording file defaults, activity
 * request codes, intent extra keys and settings keys. The endpoint URLs are built once, when the
 * class loads, from HOST_URL, so whichever host is chosen at that moment applies to every
 * endpoint.
 */
package com.belrerel.android.constant;

public class ApplicationConstants {
	/**
	 * Picks which built-in host becomes the default for HOST_URL, and it is read only when the
	 * class loads.
	 */
	public static final Boolean IS_DEV = false;

	public static final String DEV_HOST_URL = "http://192.168.10.120:8080/dictate2us/";
	public static final String LIVE_HOST_URL = "https://dataflow.voicenotes.example/";
	/**
	 * A JVM system property named host.url overrides both built-in hosts. With it unset and IS_DEV
	 * false, the live host is used, and LOGIN_URL becomes that host followed by
	 * authenticateUser.do.
	 */
	public static final String HOST_URL = System.getProperty("host.url", IS_DEV ? DEV_HOST_URL : LIVE_HOST_URL);

	public static final String LOGIN_URL = HOST_URL + "authenticateUser.do";
	public static final String UPLOAD_URL = HOST_URL + "api/audioReceiver.do";
	public static final String REGISTER_URL = HOST_URL + "iregister.do";
	public static final String JOBS_URL = HOST_URL + "login-login.do";

	public static final String APP_NAME = "Dictate2Us for ANDROID";

	public static final String LEARN_MORE_URL = "http://www.voicenotes.example/app/iphoneoverview.html";
	
	public static final String EXTRA_WEBVIEW_URL = "URL";

	public static final int SO_TIMEOUT = 300000;
	public static final int CONNECTION_TIMEOUT = 15000;

	public static final String DEFAULT_RECORDING_FILENAME = "d2u_recording";
	public static final String DEFAULT_RECORDING_VIRTUAL_FILENAME = "Untitled";
	public static final int REQUEST_CODE_RECORDER = 1000;
	public static final int REQUEST_CODE_PASSCODE = 2000;
	public static final int POPUP_WINDOW_MARGIN = 50;

	public static final String EXTRA_USERNAME = "USERNAME";
	public static final String EXTRA_PASSWORD = "PASSWORD";
	public static final String EXTRA_ACTIVATE_PASSCODE = "ACTIVE_PASSCODE";
	public static final String EXTRA_RECORDING_ID = "RECORDING_ID";

	public static final String SETTINGS_DICTATE = "dictate";
	public static final String SETTINGS_LIST = "list";

}
