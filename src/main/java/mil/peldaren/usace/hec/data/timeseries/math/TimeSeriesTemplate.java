/*
 * What a series to be built or read should look like: identifier, units, time window in epoch
 * milliseconds (both ends Long.MIN_VALUE until set, meaning no window), maximum gap and whether
 * rejected and missing values are kept.
 */
package mil.peldaren.usace.hec.data.timeseries.math;

import java.util.Date;

import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Identifier and units are fixed once built; the window, the gap and the preserve flag can be
 * changed at any time.
 */
public class TimeSeriesTemplate {

    private final TimeSeriesIdentifier _timeSeriesIdentifier;
    private final Units _units;
    /**
     * Long.MIN_VALUE means no start; RegularTimeSeries.fillTails tests for it and then adds
     * nothing before the first time.
     */
    private long _startTime = Long.MIN_VALUE;
    /**
     * Left at Long.MIN_VALUE, no grid time is at or before it, so RegularTimeSeries.fillTails adds
     * nothing after the last time either.
     */
    private long _endTime = Long.MIN_VALUE;
    /**
     * Zero until setMaxTimeGapMillis is called.
     */
    private long _maxTimeGapMillis;
    private boolean _preserveRejectedAndMissingValues;

    public TimeSeriesTemplate(TimeSeriesIdentifier timeSeriesIdentifier, Units units) {
        _timeSeriesIdentifier = timeSeriesIdentifier;
        _units = units;
    }

    public TimeSeriesIdentifier getTimeSeriesIdentifier() {
        return _timeSeriesIdentifier;
    }

    public Units getUnits() {
        return _units;
    }

    /**
     * Both ends are set together and stored as given, with no check that start comes before end.
     */
    public void setTimeWindow(long startTime, long endTime) {
        _startTime = startTime;
        _endTime = endTime;
    }

    public long getStartTime() {
        return _startTime;
    }

    public long getEndTime() {
        return _endTime;
    }

    /**
     * With no window set, this formats Long.MIN_VALUE as if it were a real date.
     */
    public String getStartTimeString() {
        return NumericalConstants.sdfFULL().format(new Date(_startTime));
    }

    public String getEndTimeString() {
        return NumericalConstants.sdfFULL().format(new Date(_endTime));
    }

    public void setMaxTimeGapMillis(long maxTimeGapMillis) {
        _maxTimeGapMillis = maxTimeGapMillis;
    }

    public long getMaxTimeGapMillis() {
        return _maxTimeGapMillis;
    }

    public void setPreserveRejectedAndMissingValues(boolean preserveRejectedAndMissingValues) {
        _preserveRejectedAndMissingValues = preserveRejectedAndMissingValues;
    }

    public boolean getPreserveRejectedAndMissingValues() {
        return _preserveRejectedAndMissingValues;
    }
}
