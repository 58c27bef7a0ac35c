// Stand-in of the platform's date formatting helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    /** The date as yyyy-MM-dd. */
    public static String getDate(Date date) {
        return new SimpleDateFormat(DatePattern.YYYY_MM_DD).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
