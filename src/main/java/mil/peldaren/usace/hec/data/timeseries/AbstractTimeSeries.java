/*
 * Holds what every series keeps besides its times: identifier, units, values, optional quality
 * and version dates, gap limit, preserve flag and statistics. Subclasses keep the times and store
 * data through set and setInternal; the editing methods here cut or convert the stored data and
 * hand it back to setInternal. A value is missing when it is the -Float.MAX_VALUE marker or its
 * quality says so.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetException;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.UnitUtil;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.UnitsConversionException;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Index i of getTimes and index i of _values name the same point; every method here relies on
 * that.
 */
abstract class AbstractTimeSeries implements TimeSeries {

    /**
     * The lowest float value, held as a double; comparisons use ==, so only this exact value
     * counts as the marker.
     */
    static final double MISSING = -Float.MAX_VALUE;

    private final TimeSeriesIdentifier _timeSeriesIdentifier;
    private final VersionDateSeries _versionDateSeries;
    /**
     * Nothing here recomputes the statistics; changes to values or units only mark them out of
     * date.
     */
    private final TimeSeriesStatistics _statistics = new TimeSeriesStatistics();
    private Units _units;
    private long _maxTimeGap;
    private boolean _preserveRejectedAndMissingValues;
    /**
     * Starts empty, so isEmpty is true and the trims store nothing until data arrives.
     */
    private double[] _values = {};
    /**
     * Null when the series has no quality; every quality check below guards for that case.
     */
    private Quality _quality;

    AbstractTimeSeries(TimeSeriesBuilder builder) {
        // Takes the builder's identifier when set, else its template's; if both are null this
        // throws NullPointerException.
        _timeSeriesIdentifier = builder.timeSeriesIdentifier() != null ? builder.timeSeriesIdentifier()
            : builder.timeSeriesTemplate().getTimeSeriesIdentifier();
        _units = builder.units();
        _maxTimeGap = builder.maxTimeGap();
        _preserveRejectedAndMissingValues = builder.preserveRejectedAndMissingValues();
        _versionDateSeries = builder.versionDateSeries();
    }

    /** Checks the data against the series' rules and the window, then stores it with setInternal. */
    abstract void set(long[] times, double[] values, Quality quality, long startTimeWindow, long endTimeWindow)
            throws DataSetTimeSeriesIllegalArgumentException, IntervalOffsetMismatchException,
            DataSetIllegalArgumentException;

    /**
     * keep calls this with times, values and quality cut from what is already stored.
     */
    abstract void setInternal(long[] times, double[] values, Quality quality)
            throws DataSetTimeSeriesIllegalArgumentException;

    /**
     * The widest window, Long.MIN_VALUE to Long.MAX_VALUE, cuts no point.
     */
    @Override
    public void set(long[] times, double[] values, Quality quality) throws DataSetTimeSeriesIllegalArgumentException,
            IntervalOffsetMismatchException, DataSetIllegalArgumentException {
        set(times, values, quality, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /** Stores values and quality, applying the quality flags unless rejected and missing values are kept. */
    void store(double[] values, Quality quality) {
        // Values and quality are set first so that the two flag methods below read the new data.
        setValues(values);
        setQuality(quality);
        _statistics.setOutOfDate();
        if (!_preserveRejectedAndMissingValues) {
            // Values must be replaced before quality is cleared, because the first call reads the
            // missing and rejected flags that the second removes. For example, a rejected 5.0
            // becomes MISSING, and then its quality code becomes 0.
            setValues(getValuesWithQualityFlagsApplied());
            setQuality(getQualityClearedForValuesWithQualityFlagsApplied());
        }
    }

    void setValues(double[] values) {
        _values = values;
    }

    void setQuality(Quality quality) {
        _quality = quality;
    }

    /** The zone the interval is laid out in, UTC when the identifier names none. */
    ZoneId zone() {
        return _timeSeriesIdentifier.getIntervalZoneId().orElse(NumericalConstants.UTC_ZONEID);
    }

    @Override
    public TimeSeriesStatistics getTimeSeriesStatistics() {
        return _statistics;
    }

    @Override
    public NavigableMap<ZonedDateTime, Double> getData() {
        return getData(zone());
    }

    @Override
    public NavigableMap<ZonedDateTime, Double> getData(ZoneId zoneId) {
        // A TreeMap sorts by time; two equal instants would keep only the later value put.
        NavigableMap<ZonedDateTime, Double> data = new TreeMap<>();
        long[] times = getTimes();
        for (int i = 0; i < times.length; i++) {
            // Times are epoch milliseconds shown in the given zone; values are raw, so missing
            // ones appear as the marker.
            data.put(ZonedDateTime.ofInstant(Instant.ofEpochMilli(times[i]), zoneId), _values[i]);
        }
        return data;
    }

    @Override
    public NavigableMap<Date, Double> getDateValueNavigableMap() {
        NavigableMap<Date, Double> data = new TreeMap<>();
        long[] times = getTimes();
        for (int i = 0; i < times.length; i++) {
            // Keyed by Date so that generateDifferences can look up another series' value at the
            // exact millisecond.
            data.put(new Date(times[i]), _values[i]);
        }
        return data;
    }

    @Override
    public double[] getValues() {
        // Returns the stored array itself, so changes to it change the series.
        return _values;
    }

    /** Drops the missing values at both ends. */
    @Override
    public void trim() throws DataSetTimeSeriesIllegalArgumentException {
        // For values [M, 3, M, 4, M], from ends at 1 and latestPresent gives 3, so keep(1, 4)
        // leaves [3, M, 4]; inner missing values stay. When all values are missing, keep(n, 0)
        // stores nothing.
        int from = 0;
        while (from < _values.length && isMissing(from)) {
            from++;
        }
        keep(from, latestPresent() + 1);
    }

    /** Drops the missing values at the end. */
    @Override
    public void trimTail() {
        // trimTail declares no checked exception, so a failure from setInternal is rethrown
        // unchecked.
        try {
            keep(0, latestPresent() + 1);
        } catch (DataSetTimeSeriesIllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
    }

    private int latestPresent() {
        // Returns -1 when the series is empty or every value is missing.
        int last = _values.length - 1;
        while (last >= 0 && isMissing(last)) {
            last--;
        }
        return last;
    }

    /** Keeps only the data from index from up to, not including, index to. */
    private void keep(int from, int to) throws DataSetTimeSeriesIllegalArgumentException {
        // A to below from is raised to from, giving an empty cut instead of the
        // IllegalArgumentException that copyOfRange throws; for example, keep(5, 0) stores
        // nothing.
        to = Math.max(from, to);
        // The quality is cut with the same start and the length to - from as the times and values.
        setInternal(Arrays.copyOfRange(getTimes(), from, to), Arrays.copyOfRange(_values, from, to),
            _quality == null ? null : _quality.copy(from, to - from));
    }

    /** Missing and rejected values become the missing marker. */
    @Override
    public double[] getValuesWithQualityFlagsApplied() {
        // Works on a clone, so the stored values keep their raw numbers.
        double[] values = _values.clone();
        // The loop condition checks _quality, so without quality the clone comes back unchanged.
        for (int i = 0; _quality != null && i < values.length; i++) {
            if (_quality.isMissing(i) || _quality.isRejected(i)) {
                values[i] = MISSING;
            }
        }
        return values;
    }

    /** The quality with the codes of missing and rejected values cleared to 0; null without quality. */
    Quality getQualityClearedForValuesWithQualityFlagsApplied() {
        if (_quality == null) {
            return null;
        }
        Quality quality = new Quality(_quality);
        for (int i = 0; i < quality.getSize(); i++) {
            if (quality.isMissing(i) || quality.isRejected(i)) {
                // Sets the code to 0, which drops the missing and rejected flags.
                quality.setIntegerAt(0, i);
            }
        }
        return quality;
    }

    @Override
    public int getIndexOfLatestValidValue() {
        // A value counts as valid here when isMissing is false, so a rejected value that is not
        // the marker still counts.
        return latestPresent();
    }

    @Override
    public Optional<Quality> getQuality() {
        return Optional.ofNullable(_quality);
    }

    @Override
    public Optional<VersionDateSeries> getVersionDateSeries() {
        return Optional.ofNullable(_versionDateSeries);
    }

    @Override
    public boolean hasQuality() {
        return _quality != null;
    }

    @Override
    public void addEmptyQualityTx() {
        if (_quality == null) {
            // Created only when absent, sized to the current value count.
            _quality = new Quality(_values.length);
        }
    }

    @Override
    public int getNumberValues() {
        return _values.length;
    }

    @Override
    public boolean isSameTimeWindow(TimeSeries otherTimeSeries) {
        // Compares instants, so the same moments in different zones match.
        return getStartTime().toInstant().equals(otherTimeSeries.getStartTime().toInstant())
            && getEndTime().toInstant().equals(otherTimeSeries.getEndTime().toInstant());
    }

    @Override
    public boolean needToChangeUnits(Units units) {
        // Null units, or units equal to the current ones, need no change.
        return units != null && !units.equals(_units);
    }

    @Override
    public void changeUnits(Units newUnits) throws DataSetTimeSeriesDeriveException {
        try {
            // If conversion throws, neither the values nor the units change; units are set only
            // after the values convert.
            _values = UnitUtil.convert(_values, _units, newUnits);
        } catch (UnitsConversionException e) {
            throw new DataSetTimeSeriesDeriveException(e.getMessage(), e);
        }
        _units = newUnits;
        _statistics.setOutOfDate();
    }

    @Override
    public void changeUnitSystem(String unitSystem) throws UnitsConversionException, DataSetIllegalArgumentException,
            DataSetTimeSeriesException {
        changeUnits(UnitUtil.getUnitsInSystem(_units, unitSystem));
    }

    @Override
    public void changeUnitSystem(int unitSystem) throws DataSetTimeSeriesException, UnitsConversionException,
            DataSetIllegalArgumentException {
        // 1 maps to US and 2 to SI; any other number goes on as its text, for example 3 as "3".
        changeUnitSystem(unitSystem == 1 ? UnitUtil.US : unitSystem == 2 ? UnitUtil.SI : String.valueOf(unitSystem));
    }

    /** Keeps the values inside the template's window; a window without end has none. */
    @Override
    public void window(TimeSeriesTemplate template) throws DataSetTimeSeriesDeriveException {
        // For times [10, 20, 30, 40], a start of 15 and an end of 30, from becomes 1 and to
        // becomes 3, keeping [20, 30]; both ends are inclusive. Only leading and trailing points
        // are cut, which matches the window when times ascend.
        long end = template.getEndTime() == Long.MIN_VALUE ? Long.MAX_VALUE : template.getEndTime();
        long[] times = getTimes();
        int from = 0;
        while (from < times.length && times[from] < template.getStartTime()) {
            from++;
        }
        int to = times.length;
        while (to > from && times[to - 1] > end) {
            to--;
        }
        try {
            keep(from, to);
        } catch (DataSetTimeSeriesIllegalArgumentException e) {
            throw new DataSetTimeSeriesDeriveException(e.getMessage(), e);
        }
    }

    /** This series minus the other at each time both have a value; missing elsewhere. */
    @Override
    public TimeSeries generateDifferences(TimeSeries secondTimeSeries) throws DataSetException {
        NavigableMap<Date, Double> other = secondTimeSeries.getDateValueNavigableMap();
        long[] times = getTimes();
        double[] differences = new double[times.length];
        for (int i = 0; i < times.length; i++) {
            Double value = other.get(new Date(times[i]));
            // For example, 5.0 here and 2.0 in the other series give 3.0. A time absent from the
            // other series, the other's marker, or a missing value here gives MISSING.
            differences[i] = value == null || value == MISSING || isMissing(i) ? MISSING : _values[i] - value;
        }
        // The result keeps this series' identifier, units and gap, uses a copy of the times, and
        // has no quality.
        return TimeSeriesBuilder.createBuilder(_timeSeriesIdentifier, _units)
            .withTimes(times.clone())
            .withValues(differences)
            .withMaxTimeGap(_maxTimeGap)
            .build();
    }

    @Override
    public TimeSeriesIdentifier getTimeSeriesIdentifier() {
        return _timeSeriesIdentifier;
    }

    @Override
    public Units getUnits() {
        return _units;
    }

    @Override
    public void setUnits(Units units) {
        _units = units;
    }

    @Override
    public boolean getPreserveRejectedAndMissingValues() {
        return _preserveRejectedAndMissingValues;
    }

    @Override
    public void setPreserveRejectedAndMissingValues(boolean preserveRejectedAndMissingValues) {
        _preserveRejectedAndMissingValues = preserveRejectedAndMissingValues;
    }

    @Override
    public void setMaxTimeGap(long maxTimeGap) {
        _maxTimeGap = maxTimeGap;
    }

    @Override
    public long getMaxTimeGap() {
        return _maxTimeGap;
    }

    /** Without quality, every value that is present counts as okay. */
    @Override
    public boolean isOkay(int i) {
        // With quality, okay is whatever the quality says at i, even where the value is the
        // marker.
        return _quality != null ? _quality.isOkay(i) : !isMissing(i);
    }

    @Override
    public boolean isMissing(int i) {
        // A value is missing when it is the marker or when its quality marks it missing.
        return _values[i] == MISSING || _quality != null && _quality.isMissing(i);
    }

    @Override
    public boolean isEmpty() {
        return _values.length == 0;
    }
}
