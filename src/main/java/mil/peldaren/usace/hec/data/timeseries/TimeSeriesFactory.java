/*
 * Static entry points that build a TimeSeries from a TimeSeriesTemplate, optionally with times,
 * values and quality, or that wrap an existing series with a vertical datum. Each build method
 * resolves a TimeSeriesBuilderCreator from the template identifier's lookup path and creates a
 * builder with the template's identifier and units. Most overloads then copy template settings
 * such as window, maximum gap and preserve flag onto the builder before calling build(). The
 * vertical datum overloads build first and then wrap the result.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.time.Instant;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetException;
import mil.peldaren.usace.hec.metadata.VerticalDatumContainer;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

import rma.util.lookup.Lookups;

public final class TimeSeriesFactory {

    /**
     * Throwing here, not only making the constructor private, also stops instantiation through
     * reflection.
     */
    private TimeSeriesFactory() {
        throw new AssertionError("Utility class");
    }

    /**
     * Return a TimeSeries based on given template.
     * @param template - containing TimeSeriesIdentifier,
     * Unit information, etc
     * @return TimeSeries - a TimeSeries
     * @throws DataSetException  - error occur during time series instantiation
     */
    public static TimeSeries buildTimeSeries(TimeSeriesTemplate template) throws DataSetException {
        // Checked up front because the lookup path is read from the template; a null template
        // would otherwise fail with a NullPointerException instead of this typed exception.
        if (template == null) {
            throw new DataSetTimeSeriesIllegalArgumentException("Unable to build a time series from a null template");
        }

        // Only identifier and units are passed, so the builder keeps its defaults: empty times and
        // values, no quality, a window whose start and end are the same earliest instant, a gap
        // limit of 0 and the preserve flag false. Unlike the other overloads, the template's
        // window, gap and preserve flag are not applied here.
        return Lookups.forPath(template.getTimeSeriesIdentifier().getTimeSeriesLookupPath())
                .lookup(TimeSeriesBuilder.TimeSeriesBuilderCreator.class)
                .create(template.getTimeSeriesIdentifier(), template.getUnits())
                .build();
    }

    /**
     * Return a TimeSeries with the given template, startTime, values
     * and quality where times start with same offset as template.
     * @param template - containing TimeSeriesIdentifier
     * @param startTime - a starting time in long
     * @param values - values from this series
     * @param quality - quality information from this series
     * @return TimeSeries where times start with same offset as template
     * @throws DataSetTimeSeriesIllegalArgumentException If template is null.
     */
    public static TimeSeries buildTimeSeries(TimeSeriesTemplate template, long startTime,
                                             double[] values, Quality quality)
            throws DataSetException {
        if (template == null) {
            throw new DataSetTimeSeriesIllegalArgumentException("Unable to build a time series from a null template");
        }

        TimeSeriesIdentifier timeSeriesIdentifier = template.getTimeSeriesIdentifier();

        // The time array holds only the start time, while values may hold many entries. build()
        // receives the two arrays at different lengths, and working out the remaining times is
        // left to the concrete builder.
        return Lookups.forPath(timeSeriesIdentifier.getTimeSeriesLookupPath())
                .lookup(TimeSeriesBuilder.TimeSeriesBuilderCreator.class)
                .create(template.getTimeSeriesIdentifier(), template.getUnits())
                .withTimes(new long[]{startTime})
                .withValues(values)
                .withQuality(quality)
                .withTimeWindow(Instant.ofEpochMilli(template.getStartTime()), Instant.ofEpochMilli(template.getEndTime()))
                .withMaxTimeGap(template.getMaxTimeGapMillis())
                .withPreserveRejectedAndMissingValues(template.getPreserveRejectedAndMissingValues())
                .build();
    }

    /**
     * Return a TimeSeries from given template, times, values,
     * and quality information.
     * @param template - containing TimeSeriesIdentifier
     * @param times - long array
     * @param values - array of values from the series
     * @param quality - quality information from the series
     * @return TimeSeries
     * @throws DataSetTimeSeriesIllegalArgumentException If time series template is null.
     */
    public static TimeSeries buildTimeSeries(TimeSeriesTemplate template, long[] times,
                                             double[] values, Quality quality) throws DataSetException {
        if (template == null) {
            throw new DataSetTimeSeriesIllegalArgumentException("Unable to build a time series from a null template");
        }

        // The builder stores these array and quality references as given; whether build() copies
        // them depends on the concrete builder.
        return Lookups.forPath(template.getTimeSeriesIdentifier().getTimeSeriesLookupPath())
                .lookup(TimeSeriesBuilder.TimeSeriesBuilderCreator.class)
                .create(template.getTimeSeriesIdentifier(), template.getUnits())
                .withTimes(times)
                .withValues(values)
                .withQuality(quality)
                .withPreserveRejectedAndMissingValues(template.getPreserveRejectedAndMissingValues())
                .withMaxTimeGap(template.getMaxTimeGapMillis())
                .withTimeWindow(Instant.ofEpochMilli(template.getStartTime()), Instant.ofEpochMilli(template.getEndTime()))
                .build();
    }

    /**
     * Same as TimeSeriesBuilder.copy: data arrays, quality and version dates are copied, while the
     * datum container reference is shared.
     */
    public static TimeSeries copy(TimeSeries original) throws DataSetException {
        return TimeSeriesBuilder.copy(original);
    }


    /**
     * Wraps unconditionally, even when verticalDatum is null, unlike
     * TimeSeriesBuilder.wrapVerticalDatum, which returns the series unwrapped in that case.
     */
    public static TimeSeries buildTimeSeries(TimeSeries timeSeries, VerticalDatumContainer verticalDatum) {
        return new TimeSeriesWithVerticalDatum(timeSeries, verticalDatum);
    }

    /**
     * Builds through the single-argument overload, so the template's window, gap limit and
     * preserve flag are not applied to the inner series.
     */
    public static TimeSeries buildTimeSeries(TimeSeriesTemplate template, VerticalDatumContainer verticalDatum)
            throws DataSetException {
        TimeSeries timeSeries = buildTimeSeries(template);
        return new TimeSeriesWithVerticalDatum(timeSeries, verticalDatum);
    }

    /**
     * qualityValues becomes the quality of the inner series; only the outer wrapper carries the
     * datum.
     */
    public static TimeSeries buildTimeSeries(TimeSeriesTemplate template, long[] times, double[] values,
                                             Quality qualityValues, VerticalDatumContainer verticalDatum)
            throws DataSetException {
        TimeSeries timeSeries = buildTimeSeries(template, times, values, qualityValues);
        return new TimeSeriesWithVerticalDatum(timeSeries, verticalDatum);
    }

}
