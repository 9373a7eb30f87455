package com.pribenix.ntfm.common.util;

public class StringUtils {

    /**
     * Keeps at most count digits after the decimal point of a number in text ("12.34567", 3 gives
     * "12.345"); text without a point is returned as it is.
     */
    public static String saveDot(String number, int count) {
        int dot = number.indexOf('.');
        if (dot < 0 || number.length() - dot - 1 <= count) {
            return number;
        }
        return number.substring(0, dot + 1 + count);
    }
}
