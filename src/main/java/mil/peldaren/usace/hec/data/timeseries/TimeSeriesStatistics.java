/*
 * The statistics of a series, which the series marks out of date whenever its data change.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;

public final class TimeSeriesStatistics implements Serializable {

    private boolean _outOfDate = true;

    TimeSeriesStatistics() {
    }

    public void setOutOfDate() {
        _outOfDate = true;
    }
}
