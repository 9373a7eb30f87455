package com.pribenix.ntfm.appsdk.common.util;

import java.util.regex.Pattern;

public class PhoneUtils {

    /** A mainland China mobile number: 11 digits starting with 1 and a digit 3-9. */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }
}
