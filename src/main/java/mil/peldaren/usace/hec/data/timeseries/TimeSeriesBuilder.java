/*
 * Collects the parts of a time series through chained with-calls and hands them to a concrete
 * subclass's build(), which reads them back through the protected accessors: identifier or
 * template, units, times, values, quality, version dates, vertical datum, window, gap limit and
 * preserve flag. The concrete builder is chosen at run time: the identifier's lookup path selects
 * a registered TimeSeriesBuilderCreator, which creates the builder from identifier and units.
 * copy() follows the same route to rebuild an existing series from copies of its data. Each
 * with-call overwrites the previous value and returns this, so calls can be chained in any order
 * before build().
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.time.Instant;
import java.util.Arrays;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetException;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.VerticalDatum;
import mil.peldaren.usace.hec.metadata.VerticalDatumContainer;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

import rma.util.lookup.Lookups;

public abstract class TimeSeriesBuilder {

    /**
     * Registered under a lookup path and fetched by createBuilder, copy and TimeSeriesFactory.
     * Being a package-private nested interface, it can be named only by code in this package.
     */
    interface TimeSeriesBuilderCreator {
        TimeSeriesBuilder create(TimeSeriesIdentifier timeSeriesIdentifier, Units units);
    }

    /**
     * Exactly one of identifier and template is set, by whichever constructor ran; the other stays
     * null.
     */
    private final TimeSeriesIdentifier _timeSeriesIdentifier;
    private final TimeSeriesTemplate _timeSeriesTemplate;
    private final Units _units;

    private VerticalDatumContainer _verticalDatumContainer;

    private VersionDateSeries _versionDateSeries;
    private Quality _quality;
    /**
     * Arrays start empty rather than null, so a build() with no withTimes or withValues call sees
     * zero-length arrays.
     */
    private double[] _values = new double[0];
    private long[] _times = new long[0];
    /**
     * Both ends default to the same earliest-millisecond instant, which lies within Instant's
     * range and so does not throw. Without withTimeWindow, the window therefore has its start
     * equal to its end.
     */
    private Instant _startTime = Instant.ofEpochMilli(Long.MIN_VALUE);
    private Instant _endTime = Instant.ofEpochMilli(Long.MIN_VALUE);
    /**
     * Defaults to 0 and false unless withMaxTimeGap or withPreserveRejectedAndMissingValues is
     * called.
     */
    private long _maxTimeGap;
    private boolean _preserveRejectedAndMissingValues;

    protected TimeSeriesBuilder(TimeSeriesIdentifier timeSeriesIdentifier, Units units) {
        _timeSeriesIdentifier = timeSeriesIdentifier;
        _timeSeriesTemplate = null;
        _units = units;
    }

    protected TimeSeriesBuilder(TimeSeriesTemplate timeSeriesTemplate, Units units) {
        _timeSeriesTemplate = timeSeriesTemplate;
        _timeSeriesIdentifier = null;
        _units = units;
    }

    public static TimeSeriesBuilder createBuilder(TimeSeriesIdentifier timeSeriesIdentifier, Units units) {
        return Lookups.forPath(timeSeriesIdentifier.getTimeSeriesLookupPath())
                .lookup(TimeSeriesBuilderCreator.class)
                .create(timeSeriesIdentifier, units);
    }

    /**
     * Times and values are copied with Arrays.copyOf, quality goes through Quality's copy
     * constructor, and the version series goes through VersionDateSeriesFactory.copy. The new
     * series therefore never shares the arrays returned by getTimes and getValues, while the
     * VerticalDatumContainer is passed on as the same reference. An absent Optional becomes null
     * for withQuality and withVersionDateSeries. The window is taken from getStartTime and
     * getEndTime, which by their contract may already be widened to cover the valid values.
     */
    public static TimeSeries copy(TimeSeries original) throws DataSetException {

        VerticalDatumContainer verticalDatumContainer = null;
        if (original instanceof VerticalDatum) {
            verticalDatumContainer = ((VerticalDatum) original).getVerticalDatumContainer();
        }

        long[] times = original.getTimes();
        double[] values = original.getValues();
        Quality quality = original.getQuality().map(Quality::new).orElse(null);
        VersionDateSeries versionDateSeries = original.getVersionDateSeries()
                .map(VersionDateSeriesFactory::copy)
                .orElse(null);

        return Lookups.forPath(original.getTimeSeriesIdentifier().getTimeSeriesLookupPath())
                .lookup(TimeSeriesBuilderCreator.class)
                .create(original.getTimeSeriesIdentifier(), original.getUnits())
                .withValues(Arrays.copyOf(values, values.length))
                .withTimes(Arrays.copyOf(times, times.length))
                .withTimeWindow(original.getStartTime().toInstant(), original.getEndTime().toInstant())
                .withQuality(quality)
                .withVersionDateSeries(versionDateSeries)
                .withVerticalDatum(verticalDatumContainer)
                .withMaxTimeGap(original.getMaxTimeGap())
                .withPreserveRejectedAndMissingValues(original.getPreserveRejectedAndMissingValues())
                .build();
    }

    protected TimeSeriesIdentifier timeSeriesIdentifier() {
        return _timeSeriesIdentifier;
    }

    protected TimeSeriesTemplate timeSeriesTemplate() {
        return _timeSeriesTemplate;
    }

    protected Units units() {
        return _units;
    }

    /**
     * No check that start precedes end; both instants are stored as given.
     */
    public TimeSeriesBuilder withTimeWindow(Instant startTime, Instant endTime) {
        _startTime = startTime;
        _endTime = endTime;
        return this;
    }

    protected Instant startTime() {
        return _startTime;
    }

    protected Instant endTime() {
        return _endTime;
    }

    /**
     * Keeps the caller's array reference without copying, so changes the caller makes to it before
     * build() are seen by build(); copy() therefore passes fresh copies.
     */
    public TimeSeriesBuilder withValues(double[] values) {
        _values = values;
        return this;
    }

    protected double[] values() {
        return _values;
    }

    /**
     * Stored by reference like the values array; its length is not checked against the values
     * here.
     */
    public TimeSeriesBuilder withTimes(long[] times) {
        _times = times;
        return this;
    }

    protected long[] times() {
        return _times;
    }

    public TimeSeriesBuilder withQuality(Quality quality) {
        _quality = quality;
        return this;
    }

    protected Quality quality() {
        return _quality;
    }

    public TimeSeriesBuilder withPreserveRejectedAndMissingValues(boolean preserveRejectedAndMissingValues) {
        _preserveRejectedAndMissingValues = preserveRejectedAndMissingValues;
        return this;
    }

    protected boolean preserveRejectedAndMissingValues() {
        return _preserveRejectedAndMissingValues;
    }

    public TimeSeriesBuilder withVersionDateSeries(VersionDateSeries versionDateSeries) {
        _versionDateSeries = versionDateSeries;
        return this;
    }

    protected VersionDateSeries versionDateSeries() {
        return _versionDateSeries;
    }

    public TimeSeriesBuilder withMaxTimeGap(long maxTimeGap) {
        _maxTimeGap = maxTimeGap;
        return this;
    }

    protected long maxTimeGap() {
        return _maxTimeGap;
    }

    public TimeSeriesBuilder withVerticalDatum(VerticalDatumContainer verticalDatum) {
        _verticalDatumContainer = verticalDatum;
        return this;
    }

    protected VerticalDatumContainer verticalDatum() {
        return _verticalDatumContainer;
    }

    /**
     * Returns the argument unchanged when no datum was supplied, otherwise a
     * TimeSeriesWithVerticalDatum around it. Subclasses can call this as the last step of build().
     */
    protected TimeSeries wrapVerticalDatum(TimeSeries timeSeries) {
        if (verticalDatum() != null) {
            timeSeries = new TimeSeriesWithVerticalDatum(timeSeries, verticalDatum());
        }
        return timeSeries;
    }

    /**
     * Reads the collected state through the protected accessors; any DataSetException it throws
     * passes straight out of copy and every TimeSeriesFactory method.
     */
    public abstract TimeSeries build() throws DataSetException;



}
