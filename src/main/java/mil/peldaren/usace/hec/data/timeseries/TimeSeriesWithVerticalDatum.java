/*
 * A series together with its vertical datum: every series call goes to the wrapped series, and the
 * datum is this object itself.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.NavigableMap;
import java.util.Optional;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetException;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.UnitsConversionException;
import mil.peldaren.usace.hec.metadata.VerticalDatum;
import mil.peldaren.usace.hec.metadata.VerticalDatumContainer;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Wraps one series and answers every TimeSeries call by forwarding it unchanged; its only state of
 * its own is the vertical datum container, reached through the VerticalDatum side.
 */
public final class TimeSeriesWithVerticalDatum implements TimeSeries, VerticalDatum {

    /**
     * All data live here and the wrapper keeps no copy, so any other holder of this series sees
     * every change made through the wrapper, and the reverse.
     */
    private final TimeSeries _timeSeries;
    /**
     * Stored as given and never replaced; no null check is made.
     */
    private final VerticalDatumContainer _verticalDatumContainer;

    /**
     * Neither argument is checked, so a null series fails with a NullPointerException only at the
     * first forwarded call.
     */
    public TimeSeriesWithVerticalDatum(TimeSeries timeSeries, VerticalDatumContainer verticalDatumContainer) {
        _timeSeries = timeSeries;
        _verticalDatumContainer = verticalDatumContainer;
    }

    @Override
    public VerticalDatumContainer getVerticalDatumContainer() {
        return _verticalDatumContainer;
    }

    @Override
    public Optional<VerticalDatum> getVerticalDatum() {
        // Always present and always this wrapper, not the container, so callers holding a
        // TimeSeries can reach the datum without a cast.
        return Optional.of(this);
    }

    /**
     * This is the wrapped series' own statistics object, so marking it out of date here marks the
     * wrapped series' statistics too.
     */
    @Override
    public TimeSeriesStatistics getTimeSeriesStatistics() {
        return _timeSeries.getTimeSeriesStatistics();
    }

    @Override
    public void set(long[] times, double[] values, Quality quality)
            throws DataSetTimeSeriesIllegalArgumentException, IntervalOffsetMismatchException,
            DataSetIllegalArgumentException {
        // Times, values and quality pass through untouched, and all length and time checks are the
        // wrapped series' own.
        _timeSeries.set(times, values, quality);
    }

    @Override
    public NavigableMap<ZonedDateTime, Double> getData() {
        return _timeSeries.getData();
    }

    @Override
    public NavigableMap<ZonedDateTime, Double> getData(ZoneId zoneId) {
        return _timeSeries.getData(zoneId);
    }

    @Override
    public NavigableMap<Date, Double> getDateValueNavigableMap() {
        return _timeSeries.getDateValueNavigableMap();
    }

    @Override
    public double[] getValues() {
        // No copy is made here: the caller gets whatever array the wrapped series returns.
        return _timeSeries.getValues();
    }

    @Override
    public void trim() throws DataSetTimeSeriesIllegalArgumentException {
        _timeSeries.trim();
    }

    @Override
    public double[] getValuesWithQualityFlagsApplied() {
        return _timeSeries.getValuesWithQualityFlagsApplied();
    }

    @Override
    public int getIndexOfLatestValidValue() {
        return _timeSeries.getIndexOfLatestValidValue();
    }

    @Override
    public Optional<Quality> getQuality() {
        return _timeSeries.getQuality();
    }

    @Override
    public Optional<VersionDateSeries> getVersionDateSeries() {
        return _timeSeries.getVersionDateSeries();
    }

    @Override
    public boolean hasQuality() {
        return _timeSeries.hasQuality();
    }

    @Override
    public void addEmptyQualityTx() {
        _timeSeries.addEmptyQualityTx();
    }

    @Override
    public long[] getTimes() {
        // As with getValues; for a RegularTimeSeries that array is its internal _times, so writing
        // into it changes the series.
        return _timeSeries.getTimes();
    }

    @Override
    public int getNumberValues() {
        return _timeSeries.getNumberValues();
    }

    @Override
    public boolean isSameTimeWindow(TimeSeries otherTimeSeries) {
        return _timeSeries.isSameTimeWindow(otherTimeSeries);
    }

    @Override
    public boolean needToChangeUnits(Units units) throws DataSetTimeSeriesDeriveException {
        return _timeSeries.needToChangeUnits(units);
    }

    /**
     * Converts only the wrapped series' data; the datum container held here is left as it was.
     */
    @Override
    public void changeUnits(Units newUnits) throws DataSetTimeSeriesDeriveException {
        _timeSeries.changeUnits(newUnits);
    }

    @Override
    public void changeUnitSystem(String unitSystem)
            throws UnitsConversionException, DataSetIllegalArgumentException, DataSetTimeSeriesException {
        _timeSeries.changeUnitSystem(unitSystem);
    }

    @Override
    public void changeUnitSystem(int unitSystem)
            throws DataSetTimeSeriesException, UnitsConversionException, DataSetIllegalArgumentException {
        _timeSeries.changeUnitSystem(unitSystem);
    }

    @Override
    public void window(TimeSeriesTemplate template) throws DataSetTimeSeriesDeriveException {
        _timeSeries.window(template);
    }

    @Override
    public void fillTails(TimeSeriesTemplate template)
            throws DataSetTimeSeriesException, DataSetIllegalArgumentException {
        // For a RegularTimeSeries on an hourly grid from 01:00 to 03:00 and a template window of
        // 00:00 to 05:00, this pads one missing value before and two after, giving six times from
        // 00:00 to 05:00.
        _timeSeries.fillTails(template);
    }

    @Override
    public void trimTail() {
        _timeSeries.trimTail();
    }

    @Override
    public void removeRejectedAndMissingValues(boolean preserveRejectedAndMissingValues)
            throws DataSetTimeSeriesException, DataSetIllegalArgumentException, IntervalOffsetMismatchException {
        // For a RegularTimeSeries, asking for the current setting does nothing, and asking to
        // preserve after values were already dropped throws.
        _timeSeries.removeRejectedAndMissingValues(preserveRejectedAndMissingValues);
    }

    @Override
    public TimeSeries generateDifferences(TimeSeries secondTimeSeries) throws DataSetException {
        // The result comes straight from the wrapped series and this class does not wrap it, so
        // any datum it carries is the wrapped series' doing.
        return _timeSeries.generateDifferences(secondTimeSeries);
    }

    @Override
    public TimeSeriesIdentifier getTimeSeriesIdentifier() {
        return _timeSeries.getTimeSeriesIdentifier();
    }

    @Override
    public Units getUnits() {
        return _timeSeries.getUnits();
    }

    @Override
    public void setUnits(Units units) {
        _timeSeries.setUnits(units);
    }

    @Override
    public ZonedDateTime getStartTime() {
        return _timeSeries.getStartTime();
    }

    @Override
    public ZonedDateTime getEndTime() {
        return _timeSeries.getEndTime();
    }

    @Override
    public boolean getPreserveRejectedAndMissingValues() {
        return _timeSeries.getPreserveRejectedAndMissingValues();
    }

    @Override
    public void setPreserveRejectedAndMissingValues(boolean preserveRejectedAndMissingValues) {
        _timeSeries.setPreserveRejectedAndMissingValues(preserveRejectedAndMissingValues);
    }

    @Override
    public void setMaxTimeGap(long maxTimeGap) {
        _timeSeries.setMaxTimeGap(maxTimeGap);
    }

    @Override
    public long getMaxTimeGap() {
        return _timeSeries.getMaxTimeGap();
    }

    @Override
    public boolean isOkay(int i) {
        return _timeSeries.isOkay(i);
    }

    @Override
    public boolean isMissing(int i) {
        return _timeSeries.isMissing(i);
    }

    @Override
    public boolean isEmpty() {
        // Answered by the wrapped series alone; the container plays no part.
        return _timeSeries.isEmpty();
    }
}
