/*
 * The span a value covers, named like the regular intervals; a "BOP" name marks values stamped at
 * the beginning of their period, the others at its end. Instances come from DurationFactory.
 */
package mil.peldaren.usace.hec.metadata;

public final class Duration extends TextValue {

    private final int _minutes;
    private final boolean _endOfPeriod;

    Duration(String name, int minutes, boolean endOfPeriod) {
        super(name);
        _minutes = minutes;
        _endOfPeriod = endOfPeriod;
    }

    public int getMinutes() {
        return _minutes;
    }

    public boolean isEOP() {
        return _endOfPeriod;
    }
}
