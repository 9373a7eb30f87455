package com.pribenix.ntfm.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtil {
    /**
     * This method is used to convert a phone number to another string.
     * The previous three digits and the last four digits remain,
     * and the middle of the phone number is converted to *
     *
     * @param phoneNumbers input  phone number
     * @return converted phone number
     */
    public static final String phoneNumberConvert(String phoneNumbers){
        // Null, empty and non-matching input are returned unchanged. Any match has exactly 11
        // characters, so both substrings are in range. Example: 13812345678 becomes 138****5678.
        String convertedNumber = phoneNumbers;
        if(!TextUtils.isEmpty(phoneNumbers)){
            if(isMobileNumber(phoneNumbers)){
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(phoneNumbers.substring(0, 3));
                stringBuffer.append("****");
                stringBuffer.append(phoneNumbers.substring(phoneNumbers.length()-4, phoneNumbers.length()));
                convertedNumber = stringBuffer.toString();
            }else {
                convertedNumber = phoneNumbers;
            }

        }
        return convertedNumber;
    }

    public static boolean isMobileNumber(String mobiles){
        // The whole string must match: a three-character prefix followed by exactly eight digits.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * For nation code "86" the number must be exactly 11 digits. For any other code it must be one
     * or more digits of any length. A null number throws.
     */
    public static boolean validPhoneNumber(String nationCode, String number) {
        if ("86".equals(nationCode)){
            return number.length() == 11 && number.matches("[0-9]{1,}");
        }
        return number.matches("[0-9]{1,}");
    }
}
