/*
 * Converts between Date values and strings with SimpleDateFormat patterns, creating a fresh
 * formatter on each call so no instance is shared.
 */
package com.pribenix.ntfm.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String date2string(Date date, String formatStr) {
		// Stays null if formatting throws, so callers must handle a null result.
		String strDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			strDate = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}

    public static String timestamp2string(Timestamp timestamp, String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(timestamp);
    }

	public static Date string2date(String dateString, String formatStr) {

		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		// Stays null when the text does not match the pattern.
		Date formateDate = null;
		try {
			formateDate = format.parse(dateString);
		} catch (ParseException e) {

		}
		return formateDate;
	}
}
