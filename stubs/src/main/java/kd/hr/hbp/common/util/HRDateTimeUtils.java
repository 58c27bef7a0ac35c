// Stand-in of the platform's date helpers.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    /** The date that stands for "no end": 2999-12-31. */
    public static Date getSysMaxDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }

    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static boolean isBeforeNow(Date date) {
        return date.before(new Date());
    }

    /** Whether both dates fall on the same day. */
    public static boolean dayEquals(Date a, Date b) {
        return DateUtils.getDate(a).equals(DateUtils.getDate(b));
    }
}
