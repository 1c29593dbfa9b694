package com.ixterix.read.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * A millisecond timestamp string as "yyyy-MM-dd HH:mm:ss".
     */
    public static String stampToDate(String stamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(stamp)));
    }

    /**
     * A millisecond timestamp string as a dotted date "yyyy.MM.dd".
     */
    public static String timeDotData(String stamp) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(Long.parseLong(stamp)));
    }
}
