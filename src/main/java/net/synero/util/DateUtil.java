/*
 * Static helpers that parse and format date strings, creating a new SimpleDateFormat for each call
 * and absorbing failures instead of throwing them.
 */
package net.synero.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    /**
     * Returns null when the input does not match the first pattern, and prints the converted
     * string to standard output.
     */
    public static String convertDateFormat(String strDate, String date_style_before, String date_style_after)
    {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(date_style_before);
        String str = null;

        try {
            date = sdf.parse(strDate);

            sdf = new SimpleDateFormat(date_style_after);
            str = sdf.format(date);
            System.out.println(str);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String formatDate(Date d, String format)
    {
        // A null or empty format falls back to the default; an invalid pattern makes the
        // constructor throw, which the catch turns into the same default.
        if (format == null || format.equals("")) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        try {
            return (new SimpleDateFormat(format)).format(d);
        }
        catch (Exception e) {
        }

        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(d);
    }

    public static Date parseDate(String datetime, String pattern, Date defaultValue)
    {
        if (pattern == null || pattern.equals("")) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        Date d = null;
        try {
            // Any exception, including unparseable text or a bad pattern, returns defaultValue.
            d = (new SimpleDateFormat(pattern)).parse(datetime);
        }
        catch (Exception e) {
            d = defaultValue;
        }
        return d;
    }

}
