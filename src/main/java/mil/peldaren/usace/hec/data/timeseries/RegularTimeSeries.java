/*
 * A series with a value at every step of its interval from the first time on: fixed minutes, or
 * months, semi-months (days 1 and 16), tri-months (days 1, 11 and 21) and years by the calendar
 * of the interval's zone, keeping the time of day. Built from a start time alone, the times are
 * generated for the values; built from full times, these must lie on that grid. Missing markers
 * stay in place, so the grid has no gaps.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Arrays;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetException;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

final class RegularTimeSeries extends AbstractTimeSeries {

    private static final int TRI_MONTH = 14400;
    private static final int SEMI_MONTH = 21600;
    private static final int MONTH = 43200;
    private static final int YEAR = 525600;

    private long[] _times = {};

    RegularTimeSeries(TimeSeriesBuilder builder) throws DataSetException {
        super(builder);
        long[] times = builder.times();
        if (times.length == 1) {
            times = new long[builder.values().length];
            for (int i = 0; i < times.length; i++) {
                times[i] = timeAt(builder.times()[0], i);
            }
        }
        set(times, builder.values(), builder.quality());
    }

    /** The window plays no part: the grid decides which times a regular series has. */
    @Override
    void set(long[] times, double[] values, Quality quality, long startTimeWindow, long endTimeWindow)
            throws DataSetTimeSeriesIllegalArgumentException, IntervalOffsetMismatchException {
        if (times.length != values.length || quality != null && quality.getSize() != times.length) {
            throw new DataSetTimeSeriesIllegalArgumentException("Lengths of times, values and quality not consistent: "
                + times.length + ", " + values.length + ", " + (quality == null ? "-" : quality.getSize()));
        }
        for (int i = 1; i < times.length; i++) {
            if (times[i] != timeAt(times[0], i)) {
                throw new IntervalOffsetMismatchException("Time " + i + " is not on the "
                    + getTimeSeriesIdentifier().getInterval() + " grid of the first time");
            }
        }
        setInternal(times, values, quality);
    }

    @Override
    void setInternal(long[] times, double[] values, Quality quality) {
        _times = times;
        store(values, quality);
    }

    /** The time i steps of the interval from start; i may be negative. */
    private long timeAt(long start, int i) {
        int minutes = getTimeSeriesIdentifier().getInterval().getMinutes();
        ZonedDateTime time = ZonedDateTime.ofInstant(Instant.ofEpochMilli(start), zone());
        switch (minutes) {
            case YEAR:
                time = time.plusYears(i);
                break;
            case MONTH:
                time = time.plusMonths(i);
                break;
            case SEMI_MONTH:
                time = onMonthDays(time, i, 1, 16);
                break;
            case TRI_MONTH:
                time = onMonthDays(time, i, 1, 11, 21);
                break;
            default:
                return start + i * minutes * 60000L;
        }
        return time.toInstant().toEpochMilli();
    }

    /** Steps i places along the given days of each month, from the last of them not after time. */
    private static ZonedDateTime onMonthDays(ZonedDateTime time, int i, int... days) {
        int position = 0;
        while (position + 1 < days.length && days[position + 1] <= time.getDayOfMonth()) {
            position++;
        }
        int target = position + i;
        return time.plusMonths(Math.floorDiv(target, days.length))
            .withDayOfMonth(days[Math.floorMod(target, days.length)]);
    }

    @Override
    public long[] getTimes() {
        return _times;
    }

    @Override
    public ZonedDateTime getStartTime() {
        return ZonedDateTime.ofInstant(_times.length > 0 ? Instant.ofEpochMilli(_times[0])
            : NumericalConstants.UNDEFINED_INSTANT, zone());
    }

    @Override
    public ZonedDateTime getEndTime() {
        return ZonedDateTime.ofInstant(_times.length > 0 ? Instant.ofEpochMilli(_times[_times.length - 1])
            : NumericalConstants.UNDEFINED_INSTANT, zone());
    }

    /** Extends the grid with missing values to the template's window; an empty series stays empty. */
    @Override
    public void fillTails(TimeSeriesTemplate template) {
        if (_times.length == 0) {
            return;
        }
        long first = _times[0];
        int head = 0;
        while (template.getStartTime() != Long.MIN_VALUE && timeAt(first, -head - 1) >= template.getStartTime()) {
            head++;
        }
        int size = _times.length + head;
        while (timeAt(first, size - head) <= template.getEndTime()) {
            size++;
        }
        long[] times = new long[size];
        for (int i = 0; i < size; i++) {
            times[i] = timeAt(first, i - head);
        }
        double[] values = new double[size];
        Arrays.fill(values, MISSING);
        System.arraycopy(getValues(), 0, values, head, _times.length);
        Quality quality = hasQuality() ? getQuality().get().copy(-head, size) : null;
        setInternal(times, values, quality);
    }

    /** As for irregular series, except that the flagged values stay on the grid as missing markers. */
    @Override
    public void removeRejectedAndMissingValues(boolean preserveRejectedAndMissingValues)
            throws DataSetTimeSeriesException {
        if (getPreserveRejectedAndMissingValues() == preserveRejectedAndMissingValues) {
            return;
        }
        if (preserveRejectedAndMissingValues) {
            throw new DataSetTimeSeriesException(
                "Cannot preserve rejected and missing values, because they have been removed previously");
        }
        setPreserveRejectedAndMissingValues(false);
        setInternal(_times, getValues(), getQuality().orElse(null));
    }

    /** Registered under "TimeSeries/Regular". */
    static final class Creator implements TimeSeriesBuilder.TimeSeriesBuilderCreator {
        @Override
        public TimeSeriesBuilder create(TimeSeriesIdentifier timeSeriesIdentifier, Units units) {
            return new TimeSeriesBuilder(timeSeriesIdentifier, units) {
                @Override
                public TimeSeries build() throws DataSetException {
                    return wrapVerticalDatum(new RegularTimeSeries(this));
                }
            };
        }
    }
}
