/*
 * Stand-in for the native DSS library (hec.heclib.util.HecTime), which cannot be had here. A time
 * is a count of whole minutes on the wall clock from 31 Dec 1899 00:00, with no zone of its own.
 */
package hec.heclib.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;

public class HecTime {
    private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 31, 0, 0);
    private static final int UNDEFINED = Integer.MIN_VALUE;
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("ddMMMyyyy HH:mm", Locale.US);

    private int _minutes = UNDEFINED;

    // An undefined time.
    public HecTime() {
    }

    // value counts steps of increment minutes from the base, e.g. (2, 1440) is 02Jan1900 00:00.
    public HecTime(int value, int increment) {
        _minutes = value * increment;
    }

    // Takes the calendar's year, month, day, hour and minute as seen in the calendar's own zone.
    public void set(Calendar calendar) {
        LocalDateTime wallClock = LocalDateTime.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        _minutes = (int) ChronoUnit.MINUTES.between(BASE, wallClock);
    }

    public void set(int minutes) {
        _minutes = minutes;
    }

    // Minutes from the base; Integer.MIN_VALUE while undefined.
    public int value() {
        return _minutes;
    }

    // The instant at which this wall-clock time occurs in the calendar's zone; the calendar itself
    // is left unchanged.
    public long getTimeInMillis(Calendar calendar) {
        LocalDateTime wallClock = BASE.plusMinutes(_minutes);
        Calendar cal = (Calendar) calendar.clone();
        cal.clear();
        cal.set(wallClock.getYear(), wallClock.getMonthValue() - 1, wallClock.getDayOfMonth(),
                wallClock.getHour(), wallClock.getMinute());
        return cal.getTimeInMillis();
    }

    @Override
    public String toString() {
        return _minutes == UNDEFINED ? "undefined" : FORMAT.format(BASE.plusMinutes(_minutes));
    }
}
