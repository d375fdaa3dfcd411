package com.beldanor.appv2.widget.album.common;

import java.util.regex.Pattern;

/**
 * Stand-in for the vendored photo-album library's string helpers that the forms use: empty text
 * and mainland China mobile numbers.
 */
public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for an 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
