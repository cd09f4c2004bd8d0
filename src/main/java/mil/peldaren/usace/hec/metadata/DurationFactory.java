/*
 * The standard durations: "0" for none, and for each regular interval name an end-of-period
 * duration of the same name and minutes plus a beginning-of-period one named with "BOP".
 */
package mil.peldaren.usace.hec.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public final class DurationFactory {

    /**
     * Named "0" with zero minutes and marked end-of-period; it is first in DURATIONS, so
     * findAny(equalsMinutes(0)) returns it.
     */
    private static final Duration NO_DURATION = new Duration("0", 0, true);
    private static final List<Duration> DURATIONS;
    static {
        List<Duration> durations = new ArrayList<>();
        durations.add(NO_DURATION);
        // Each interval adds its EOP duration just before its BOP twin, so
        // findAny(equalsMinutes(60)) yields "1Hour", not "1HourBOP".
        for (int i = 0; i < IntervalFactory.NAMES.length; i++) {
            durations.add(new Duration(IntervalFactory.NAMES[i], IntervalFactory.MINUTES[i], true));
            durations.add(new Duration(IntervalFactory.NAMES[i] + "BOP", IntervalFactory.MINUTES[i], false));
        }
        DURATIONS = Collections.unmodifiableList(durations);
    }

    private DurationFactory() {
        throw new AssertionError("Utility class");
    }

    public static Duration noDuration() {
        return NO_DURATION;
    }

    /**
     * Searches in insertion order and returns the first match; combine predicates to narrow it,
     * e.g. equalsMinutes(60).and(isEOP().negate()) gives "1HourBOP".
     */
    public static Optional<Duration> findAny(Predicate<Duration> test) {
        return DURATIONS.stream().filter(test).findFirst();
    }

    public static Predicate<Duration> equalsName(String name) {
        // Compares ignoring case, so "1hourbop" matches "1HourBOP".
        return d -> d.toString().equalsIgnoreCase(name);
    }

    public static Predicate<Duration> equalsMinutes(int minutes) {
        return d -> d.getMinutes() == minutes;
    }

    public static Predicate<Duration> isEOP() {
        return Duration::isEOP;
    }
}
