/*
 * Shares fixed SimpleDateFormat patterns and two null-tolerant helpers: one parses strings in the
 * formatter pattern, the other formats a date with whichever pattern is passed.
 */
package com.belrerel.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {

	/**
	 * Pattern read by convert, e.g. "Mon Jan 05 14:30:00 2015".
	 */
	public static final SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("dd/MM/yy");
	public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("hh:mm a");
	public static final SimpleDateFormat FORMAT_DISPLAY_DATE = new SimpleDateFormat("MMM dd, yyyy HH:mm");
	public static final SimpleDateFormat FORMAT_HASH_STRING = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	/**
	 * Parsing date from a string
	 * 
	 * @param date
	 * @return
	 */
	public static Date convert(String date) {
		// Null or empty input returns null without parsing; text that fails to parse also ends at
		// null after the stack trace is printed.
		if (date != null && date.length() > 0) {
			try {
				return formatter.parse(date);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public static String convertToString(Date date, SimpleDateFormat format) {
		// Either argument null gives "" rather than null.
		if (date != null && format != null) {
			return format.format(date);
		}
		return "";
	}
}
