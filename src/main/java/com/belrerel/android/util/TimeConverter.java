/*
 * Formats a millisecond count as hh:mm:ss with seconds and minutes wrapped to 0–59 and
 * zero-padded. Hours are not wrapped, e.g. 3725000 gives "01:02:05".
 */
package com.belrerel.android.util;

public class TimeConverter {

	/**
	 * Convert milliseconds into string format "00:00:00"
	 * 
	 * @param millis
	 * @return String format hh:mm:ss
	 */
	public static String convertMillisToString(float millis) {
		// The long casts truncate, so fractions of a second are dropped.
		long seconds = (long) (millis / 1000);
		long minutes = (long) (millis / 1000 / 60);
		long hours = (long) (millis / 1000 / 60 / 60);

		seconds = seconds % 60;
		String sec = String.valueOf(seconds);
		if (seconds == 0) {
			sec = "00";
		} else if (seconds < 10 && seconds > 0) {
			sec = "0" + seconds;
		}

		minutes = minutes % 60;
		String min = String.valueOf(minutes);
		if (minutes == 0) {
			min = "00";
		} else if (minutes < 10 && minutes > 0) {
			min = "0" + minutes;
		}

		String hour = String.valueOf(hours);
		if (hours == 0) {
			hour = "00";
		}
		// Hours of 10 or more print unpadded, e.g. 100 hours gives "100:00:00".
		if (hours < 10 && hours > 0) {
			hour = "0" + hours;
		}

		return hour + ":" + min + ":" + sec;
	}
}
