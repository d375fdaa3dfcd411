/*
 * Small string helpers: placeholder text for missing values, a short time stamp, a bounded random
 * int, comma-joining of filter keys, truncation with an ellipsis, and copying a map into key
 * order, where keys that are whole numbers compare by numeric value.
 */
package com.beldanor.appv2.utils;

import com.beldanor.appv2.model.KeyValueFilterItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class StrUtils {

    public static final int DIARY_AUTHOR_NAME_LEN = 10;

    /**
     * Null, empty or whitespace-only values all give the placeholder text; other values are
     * returned untrimmed.
     */
    public static String strOrNull(Object str) {
        return ((str == null || str.toString().trim().equals("")) ? "暂无数据" : str.toString());
    }

    public static String getTime() {
        // The pattern gives month-day and 24-hour time, with no year or seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(new Date());
    }

    public static int getRandom(int from, int to) {
        int random = 0;
        // Returns a value from from inclusive up to to exclusive: (5, 10) gives 5 to 9. When to is
        // not greater than from, the result is 0.
        if (to > from) {
            random = (int) (Math.random() * (to - from) + from);
        }
        return random;
    }

    public static String kvToString(List<KeyValueFilterItem> selectedList) {
        String result = null;
        String resultKey = "";
        if (selectedList != null && selectedList.size() > 0) {
            for (KeyValueFilterItem kv : selectedList) {
                resultKey += (kv.getKey() + ",");
            }
            // Drops the trailing comma, so keys 1, 2 and 3 give "1,2,3"; a null or empty list
            // gives null.
            result = resultKey.substring(0, resultKey.length() - 1);
        }
        return result;
    }

    public static String toStr(Object o) {
        // Unlike strOrNull, an empty or blank string is returned as it is; only null gives the
        // placeholder.
        return o != null ? o.toString() : "暂无数据";
    }

    /**
     * A string of length len or more is cut to len characters and gets "...", even at exactly len:
     * ("abc", 3) gives "abc...". A missing text stays null.
     */
    public static String toSubLen(String str, int len) {
        if (str != null && str.length() >= len) {
            str = str.substring(0, len) + "...";
        }
        return str;
    }

    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // An empty map also returns null, not an empty map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The comparator decides which keys count as the same in the TreeMap: "01" and "1" both
        // parse to 1, so only one entry survives for them.
        Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyStrLongTypeComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Plain String order, in which "10" sorts before "9".
     */
    static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    static class MapKeyStrLongTypeComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            int result = 0;
            try {
                long k1 = 0;
                long k2 = 0;
                // When both keys parse as long, they compare by value, so "9" sorts before "10";
                // if either key fails to parse, plain String order is used.
                k1 = Long.parseLong(str1);
                k2 = Long.parseLong(str2);
                if (k1 == k2) {
                    result = 0;
                } else if (k1 > k2) {
                    result = 1;
                } else {
                    result = -1;
                }
            } catch (NumberFormatException e) {
                result = str1.compareTo(str2);
            }
            return result;
        }
    }

}
