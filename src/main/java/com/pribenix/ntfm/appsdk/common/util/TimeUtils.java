/*
 * Converts between Date and text with SimpleDateFormat patterns such as the two constants, in the
 * device's default locale and time zone.
 */
package com.pribenix.ntfm.appsdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";

    /** The current time in the given SimpleDateFormat pattern. */
    public static String getCurrentTimeInString(String format) {
        return DataToString(format, new Date());
    }

    /**
     * Throws ParseException when the start of str does not match format; a new formatter per call
     * means no formatter is shared between threads.
     */
    public static Date stringToDate(String str, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(str);
    }

    public static String DataToString(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }
}
