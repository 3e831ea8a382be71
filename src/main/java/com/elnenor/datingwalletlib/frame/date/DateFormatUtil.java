/*
 * Turns a millisecond epoch timestamp into a yyyy-MM-dd string in the default time zone and
 * locale.
 */
package com.elnenor.datingwalletlib.frame.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    //时间戳转换为String
    public static String formatDate(long date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(date));
    }
}
