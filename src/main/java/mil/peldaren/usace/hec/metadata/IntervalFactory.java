/*
 * The standard intervals: irregular "0", each regular interval, and for each of those a "~" form
 * that keeps the minutes but counts as irregular. Names match ignoring case.
 */
package mil.peldaren.usace.hec.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public final class IntervalFactory {

    /**
     * NAMES and MINUTES are parallel arrays read by index here and in DurationFactory, so they
     * must keep the same length and order; month and year minutes are nominal (43200 is 30 days,
     * 525600 is 365 days).
     */
    static final String[] NAMES = {"1Minute", "2Minutes", "3Minutes", "4Minutes", "5Minutes", "6Minutes",
        "10Minutes", "12Minutes", "15Minutes", "20Minutes", "30Minutes", "1Hour", "2Hours", "3Hours", "4Hours",
        "6Hours", "8Hours", "12Hours", "1Day", "2Days", "3Days", "4Days", "5Days", "6Days", "1Week", "Tri-Month",
        "Semi-Month", "1Month", "1Year"};
    static final int[] MINUTES = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60, 120, 180, 240, 360, 480, 720, 1440,
        2880, 4320, 5760, 7200, 8640, 10080, 14400, 21600, 43200, 525600};

    private static final Interval IRREGULAR = new Interval("0", 0, true);
    private static final List<Interval> INTERVALS;
    static {
        List<Interval> intervals = new ArrayList<>();
        // The list order is irregular "0", then every regular interval, then every "~" form, so
        // findAny(equalsMinutes(60)) gives regular "1Hour" rather than "~1Hour", and
        // equalsMinutes(0) gives "0".
        intervals.add(IRREGULAR);
        for (int i = 0; i < NAMES.length; i++) {
            intervals.add(new Interval(NAMES[i], MINUTES[i], false));
        }
        for (int i = 0; i < NAMES.length; i++) {
            intervals.add(new Interval("~" + NAMES[i], MINUTES[i], true));
        }
        INTERVALS = Collections.unmodifiableList(intervals);
    }

    private IntervalFactory() {
        throw new AssertionError("Utility class");
    }

    public static Interval irregular() {
        return IRREGULAR;
    }

    /** The first standard interval, in the order above, that passes the test. */
    public static Optional<Interval> findAny(Predicate<Interval> test) {
        return INTERVALS.stream().filter(test).findFirst();
    }

    /**
     * Names compare ignoring case, so "1hour" finds "1Hour"; a null name matches nothing because
     * equalsIgnoreCase returns false for null.
     */
    public static Predicate<Interval> equalsName(String name) {
        return i -> i.getInterval().equalsIgnoreCase(name);
    }

    public static Predicate<Interval> equalsMinutes(int minutes) {
        // Regular and "~" intervals share minutes, so a search by minutes alone relies on list
        // order to choose.
        return i -> i.getMinutes() == minutes;
    }
}
