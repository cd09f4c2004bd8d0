/*
 * The smallest and largest values of a series that are not missing, worked out again on the first
 * request after the series marked them out of date.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;

public final class TimeSeriesStatistics implements Serializable {

    private final TimeSeries _timeSeries;
    private boolean _outOfDate = true;
    private double _minimum;
    private double _maximum;

    TimeSeriesStatistics(TimeSeries timeSeries) {
        _timeSeries = timeSeries;
    }

    public void setOutOfDate() {
        _outOfDate = true;
    }

    /** NaN when no value is present. */
    public double getMinimum() {
        update();
        return _minimum;
    }

    public double getMaximum() {
        update();
        return _maximum;
    }

    private void update() {
        if (_outOfDate) {
            _minimum = Double.NaN;
            _maximum = Double.NaN;
            double[] values = _timeSeries.getValues();
            for (int i = 0; i < values.length; i++) {
                if (!_timeSeries.isMissing(i)) {
                    _minimum = Double.isNaN(_minimum) ? values[i] : Math.min(_minimum, values[i]);
                    _maximum = Double.isNaN(_maximum) ? values[i] : Math.max(_maximum, values[i]);
                }
            }
            _outOfDate = false;
        }
    }
}
