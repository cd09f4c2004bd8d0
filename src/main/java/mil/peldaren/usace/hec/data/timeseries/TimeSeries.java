/*
 * Declares the contract for a series of double values keyed by time, with optional quality flags,
 * an optional version date series and an optional vertical datum. Data enters through set() as
 * parallel time and value arrays. It comes back either as arrays again (getTimes, getValues) or as
 * ordered maps keyed by ZonedDateTime or Date. Unit conversion, windowing and tail filling against
 * a TimeSeriesTemplate, trimming, and removal of rejected or missing values are all declared to
 * return void, so they act on the instance itself. TimeSeriesBuilder and TimeSeriesFactory in this
 * package produce instances of it, and per-value checks such as isOkay and isMissing take an index
 * into the same ordering as getTimes and getValues.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;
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
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Because the interface extends Serializable, every implementation inherits it. Java serialization
 * of an instance fails with NotSerializableException unless each non-transient field it keeps,
 * including any Quality, Units or identifier objects, is itself serializable; the
 * TimeSeriesWithVerticalDatum wrapper built by TimeSeriesBuilder and TimeSeriesFactory falls under
 * the same rule. Since window, fillTails, trim, trimTail, changeUnits and
 * removeRejectedAndMissingValues return nothing, a caller that needs the series as it was
 * beforehand should take TimeSeriesBuilder.copy first.
 */
public interface TimeSeries extends Serializable {

    /**
     *  Getter.
     *  @return Return a TimeSeriesStatistics of the current time series
     */
    TimeSeriesStatistics getTimeSeriesStatistics();

    /**
     * Setter.
     * @param times times array of time values
     * @param values values array of double data
     * @param quality Quality object
     * @throws DataSetTimeSeriesIllegalArgumentException If times or values are null
     * or if time and value arrays are not the same length
     * @throws IntervalOffsetMismatchException If any time value does not align with the set offset and interval
     * @throws DataSetIllegalArgumentException If any time value does not align with the set offset and interval
     */
    void set(long[] times, double[] values, Quality quality) throws DataSetTimeSeriesIllegalArgumentException,
            IntervalOffsetMismatchException, DataSetIllegalArgumentException;

    /**
     * Getter.
     * @return Returns time series internal data.
     */
    NavigableMap<ZonedDateTime, Double> getData();

    /**
     * Getter.
     * @param zoneId A ZoneId specifying how to align the ZonedDateTime keys
     * @return Returns time series internal data.
     */
    NavigableMap<ZonedDateTime, Double> getData(ZoneId zoneId);

    /**
     * Returns a map keyed by java.util.Date rather than ZonedDateTime. A Date holds only an
     * instant in epoch milliseconds with no zone, so unlike getData(ZoneId) there is no zone to
     * choose. Date compares by its millisecond value, so under natural ordering the keys sort by
     * instant.
     */
    NavigableMap<Date, Double> getDateValueNavigableMap();

    /**
     * Getter.
     * @return Returns time series data values for each ZonedDateTime key.
     */
    double[] getValues();

    /**
     * Trims value internal double array.
     * @throws DataSetTimeSeriesIllegalArgumentException If indices
     * in time series selection are invalid.
     */
    void trim() throws DataSetTimeSeriesIllegalArgumentException;

    /**
     * Getter.
     * @return Returns time series values in double array with
     * quality flag applied.
     */
    double[] getValuesWithQualityFlagsApplied();

    /**
     * Getter.
     * @return Returns last available index of valid values.
     */
    int getIndexOfLatestValidValue();

    /**
     * Return Quality object.
     * @return Returns a quality array with time series data values if it exists.
     */
    Optional<Quality> getQuality();

    /**
     *             Return Version Date Series
     * @return A version date series for accredited data
     */
    Optional<VersionDateSeries> getVersionDateSeries();

    /**
     * If the time series has quality.
     * @return Return true if the time series has quality.
     */
    boolean hasQuality();

    /**
     * Add empty quality to current time series.
     */
    void addEmptyQualityTx();

    /**
     * Returns array of time values from time series.
     * @return returns an array of time values from time series.
     */
    long[] getTimes();

    /**
     * Number of values in the series.
     * @return Returns number of time series values.
     */
    int getNumberValues();

    /**
     *
     * @param otherTimeSeries A target time series
     * @return Returns a flag representing whether
     * a time series has the same time window as target time series.
     */
    boolean isSameTimeWindow(TimeSeries otherTimeSeries);

    /**
     *
     * @param units A reference unit for this time series
     * @return Returns a boolean flag of whether unit conversion is necessary for the time series.
     * @throws DataSetTimeSeriesDeriveException If there is trouble changing the units
     */
    boolean needToChangeUnits(Units units) throws DataSetTimeSeriesDeriveException;

    /**
     * Changes the unit of time series values to another unit.
     * @throws DataSetTimeSeriesDeriveException If there is a problem converting the time series
     * @param newUnits New Units for values
     */
    void changeUnits(Units newUnits) throws DataSetTimeSeriesDeriveException;

    /**
     * Change units of current time series equivalent to the given unit system.
     * @param unitSystem A String of either "US" or "SI"
     * @throws UnitsConversionException If there is problem converting the units
     * @throws DataSetIllegalArgumentException If the unit system is illegal
     * @throws DataSetTimeSeriesException If there is problem re-constructing the time series with the new units
     */
    void changeUnitSystem(String unitSystem) throws UnitsConversionException, DataSetIllegalArgumentException,
            DataSetTimeSeriesException;

    /**
     * Change the unit system for the time series.
     * @param unitSystem Unit system: 1 = English (English), 2 = Si (Metric)
     * @throws DataSetTimeSeriesException If there is problem re-constructing the time series with the new units
     * @throws UnitsConversionException If there is problem converting the units
     * @throws DataSetIllegalArgumentException If the unit system is illegal
     */
    void changeUnitSystem(int unitSystem) throws DataSetTimeSeriesException, UnitsConversionException,
            DataSetIllegalArgumentException;

    /**
     *
     * @param template A target TimeSeries Template, windows the current
     *                 time series to match the template's time series.
     */
    void window(TimeSeriesTemplate template) throws DataSetTimeSeriesDeriveException;

    /**
     *
     * @param template A target TimeSeries Template, adding missing or rejected values to the current
     *                 time series to match the part of the template's time series window
     *                 that extends outside of the current time series.
     */
    void fillTails(TimeSeriesTemplate template) throws DataSetTimeSeriesException, DataSetIllegalArgumentException;

    /**
     * Trim time series based on
     * interval offsets and removes duplicates.
     */
    void trimTail();

    /**
     * Remove rejected and missing data from current time series.
     * @param preserveRejectedAndMissingValues A boolean flag whether to preserve rejected and missing data.
     * @throws DataSetTimeSeriesException If there is problem constructing the time series.
     * @throws DataSetIllegalArgumentException If there is illegal argument
     * @throws IntervalOffsetMismatchException If the interval offset doesn't match
     */
    void removeRejectedAndMissingValues(boolean preserveRejectedAndMissingValues)
            throws DataSetTimeSeriesException, DataSetIllegalArgumentException, IntervalOffsetMismatchException;

    /**
     * Return a new time series based on difference.
     * @param secondTimeSeries A time series to substract from the base time series
     * @return A new time series from difference
     * @throws DataSetException If there is a problem generating a new subtracted time series
     */
    TimeSeries generateDifferences(TimeSeries secondTimeSeries) throws DataSetException;

    /**
     *
     * @return Return Vertical Datum if it exists
     */
    default Optional<VerticalDatum> getVerticalDatum() {
        // Implementations without a datum inherit this empty result and need not override it.
        // TimeSeriesBuilder.copy does not call this method; it carries a datum across only when
        // the original implements VerticalDatum, taking its VerticalDatumContainer. An override
        // here alone therefore does not make a datum survive a copy.
        return Optional.empty();
    }

    /**
     * Getter.
     * @return Return time series identifier within time series
     */
    TimeSeriesIdentifier getTimeSeriesIdentifier();

    /**
     * Getter.
     * @return Returns units for time series.
     */
    Units getUnits();

    /**
     * Setter.
     * @param units a Units object or null to represent no units
     */
    void setUnits(Units units);

    /**
     * Getter.
     * @return Return the lesser value of the minimum ZonedDateTime
     * of valid values and the time series time window start time.
     */
    ZonedDateTime getStartTime();

    /**
     * Getter.
     * @return Return the greater value of the maximum ZonedDateTime
     * of valid values and the time series time window end time.
     */
    ZonedDateTime getEndTime();

    /**
     * Getter.
     * @return Return a boolean flag of whether rejected or missing
     * values will be displayed in time series graphs and tables
     */
    boolean getPreserveRejectedAndMissingValues();

    /**
     * Setter.
     * @param preserveRejectedAndMissingValues Set a boolean flag of whether rejected or missing
     *                                         values will be displayed in time series graphs and tables.
     */
    void setPreserveRejectedAndMissingValues(boolean preserveRejectedAndMissingValues);

    /**
     * Setter.
     * @param maxTimeGap a time gap in millis
     */
    void setMaxTimeGap(long maxTimeGap);

    /**
     * Getter.
     * @return Returns a long representing maximum acceptable millis time gap
     * between two adjacent times in time series in order to calculate time series stats.
     */
    long getMaxTimeGap();

    /**
     * Determines if the value is okay.
     * @param i The value to test.
     * @return True if the value is okay, otherwise false.
     */
    boolean isOkay(int i);

    /**
     * Determines if the value is missing.
     * @param i The value to test.
     * @return True if value is missing, otherwise false.
     */
    boolean isMissing(int i);

    /**
     *
     * @return Return if Time Series is Empty
     */
    boolean isEmpty();

}
