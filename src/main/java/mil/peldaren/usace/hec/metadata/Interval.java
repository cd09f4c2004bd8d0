/*
 * A named time step of a series. Irregular intervals ("0" and the "~" ones) do not fix the spacing
 * of the times; regular ones place a value every getMinutes() minutes (month, semi-month,
 * tri-month and year by the calendar). Instances come from IntervalFactory, so the name decides
 * equality.
 */
package mil.peldaren.usace.hec.metadata;

public final class Interval extends TextValue {

    private final int _minutes;
    private final boolean _irregular;

    Interval(String name, int minutes, boolean irregular) {
        super(name);
        _minutes = minutes;
        _irregular = irregular;
    }

    public String getInterval() {
        return toString();
    }

    public int getMinutes() {
        return _minutes;
    }

    public boolean isIrregular() {
        return _irregular;
    }

    public boolean isRegular() {
        return !_irregular;
    }
}
