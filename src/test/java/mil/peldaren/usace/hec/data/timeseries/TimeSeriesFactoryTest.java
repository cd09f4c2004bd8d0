/*
 * Tests how TimeSeriesFactory builds a TimeSeries from a template (an identifier with an interval,
 * plus units) together with times, values and quality. It also tests the operations on the result:
 * removing flagged values, copying, carrying a vertical datum and changing units. The helpers
 * build a template for Dam.Elev-Pool in UTC with a named interval and ft units, a Quality from int
 * codes, and epoch milliseconds from an ISO instant.
 */
package mil.peldaren.usace.hec.data.timeseries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;

import org.junit.jupiter.api.Test;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.DurationFactory;
import mil.peldaren.usace.hec.metadata.IntervalFactory;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.Parameter;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.Version;
import mil.peldaren.usace.hec.metadata.VerticalDatum;
import mil.peldaren.usace.hec.metadata.VerticalDatumContainer;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifierFactory;

class TimeSeriesFactoryTest {

    /**
     * -Float.MAX_VALUE stored as a double. The asserts expect the series to report it as missing.
     */
    private static final double M = -Float.MAX_VALUE;
    private static final long HOUR = 3_600_000L;
    private static final int OK = 3;
    /**
     * 5 is 1 | 4, the screened and missing bits as QualityStringRendererTest reads them.
     */
    private static final int SCREENED_MISSING = 5;
    private static final int REJECTED = 17;

    private static TimeSeriesTemplate template(String interval) {
        return new TimeSeriesTemplate(TimeSeriesIdentifierFactory.from(
            new LocationID("Dam", NumericalConstants.UTC_ZONEID), new Parameter("Elev-Pool"), ParameterType.INST,
            IntervalFactory.findAny(IntervalFactory.equalsName(interval)).get(), DurationFactory.noDuration(),
            new Version("Obs")), new Units("ft"));
    }

    private static Quality quality(int... codes) {
        // A Quality sized to the number of codes. setIntegerAt takes the code first and the index
        // second.
        Quality quality = new Quality(codes.length);
        for (int i = 0; i < codes.length; i++) {
            quality.setIntegerAt(codes[i], i);
        }
        return quality;
    }

    private static long t(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    @Test
    void regularSeriesTimesComeFromTheIntervalAndMissingValuesStay() throws Exception {
        long start = t("2024-01-01T06:00:00Z");
        // From one start time, a regular series is expected to place one value per interval:
        // 06:00, 07:00 and 08:00. The missing middle value keeps its slot.
        TimeSeries ts = TimeSeriesFactory.buildTimeSeries(template("1Hour"), start, new double[] {1, M, 3},
            quality(OK, 0, OK));
        assertArrayEquals(new long[] {start, start + HOUR, start + 2 * HOUR}, ts.getTimes());
        assertArrayEquals(new double[] {1, M, 3}, ts.getValues());
        assertTrue(ts.isMissing(1));
        assertEquals(start + 2 * HOUR, ts.getEndTime().toInstant().toEpochMilli());
    }

    @Test
    void calendarIntervalsStepByTheCalendarAndFullTimesMustBeOnTheGrid() throws Exception {
        double[] three = {1, 2, 3};
        // A 1Month step from Jan 31 is expected to give Feb 29, the last day of February in leap
        // year 2024, and then Mar 31. The day of month is kept from the start rather than carried
        // over from Feb 29.
        assertArrayEquals(new long[] {t("2024-01-31T00:00:00Z"), t("2024-02-29T00:00:00Z"), t("2024-03-31T00:00:00Z")},
            TimeSeriesFactory.buildTimeSeries(template("1Month"), t("2024-01-31T00:00:00Z"), three, null).getTimes());
        // Semi-month steps are expected on the 1st and 16th, and tri-month steps on the 1st, 11th
        // and 21st, keeping the time of day.
        assertArrayEquals(new long[] {t("2024-01-01T12:00:00Z"), t("2024-01-16T12:00:00Z"), t("2024-02-01T12:00:00Z")},
            TimeSeriesFactory.buildTimeSeries(template("Semi-Month"), t("2024-01-01T12:00:00Z"), three, null).getTimes());
        assertArrayEquals(new long[] {t("2024-01-21T00:00:00Z"), t("2024-02-01T00:00:00Z"), t("2024-02-11T00:00:00Z")},
            TimeSeriesFactory.buildTimeSeries(template("Tri-Month"), t("2024-01-21T00:00:00Z"), three, null).getTimes());
        // One year after Feb 29, 2024 is expected to be Feb 28, 2025.
        assertEquals(t("2025-02-28T00:00:00Z"),
            TimeSeriesFactory.buildTimeSeries(template("1Year"), t("2024-02-29T00:00:00Z"), three, null).getTimes()[1]);

        // Whole-hour full times that skip the 2-hour slot. For a regular series the test expects
        // IntervalOffsetMismatchException.
        long[] offGrid = {0, HOUR, 3 * HOUR};
        assertThrows(IntervalOffsetMismatchException.class,
            () -> TimeSeriesFactory.buildTimeSeries(template("1Hour"), offGrid, three, null));
    }

    @Test
    void irregularSeriesRefusesBadInputAndRemovesFlaggedValues() throws Exception {
        // Interval "0" gives an irregular series, which takes one full time per value.
        TimeSeriesTemplate template = template("0");
        // With preserving on, the rejected 3 at time 4000 is expected to stay in the series.
        template.setPreserveRejectedAndMissingValues(true);
        TimeSeries ts = TimeSeriesFactory.buildTimeSeries(template, new long[] {1000, 2000, 3000, 4000, 5000},
            new double[] {1, M, M, 3, 4}, quality(OK, 0, SCREENED_MISSING, REJECTED, OK));
        // an unflagged missing marker is dropped, a screened missing one is kept
        assertArrayEquals(new long[] {1000, 3000, 4000, 5000}, ts.getTimes());
        assertArrayEquals(new double[] {1, M, 3, 4}, ts.getValues());

        // Called with false, removal is expected to keep all four times. It replaces the rejected
        // 3 with M and sets that value's quality to 0.
        ts.removeRejectedAndMissingValues(false);
        assertArrayEquals(new double[] {1, M, M, 4}, ts.getValues());
        assertEquals(0, ts.getQuality().get().getIntegerAt(2));
        assertThrows(DataSetTimeSeriesException.class, () -> ts.removeRejectedAndMissingValues(true));

        // Times and values of different lengths are refused, and so are times that do not
        // increase.
        assertThrows(DataSetTimeSeriesIllegalArgumentException.class,
            () -> TimeSeriesFactory.buildTimeSeries(template, new long[] {1, 2}, new double[] {1}, null));
        assertThrows(DataSetTimeSeriesIllegalArgumentException.class,
            () -> TimeSeriesFactory.buildTimeSeries(template, new long[] {1, 3, 2}, new double[] {1, 2, 3}, null));
        // With a 2000 to 3000 window set, input that has times both before and after the window is
        // refused.
        template.setTimeWindow(2000, 3000);
        assertThrows(DataSetTimeSeriesIllegalArgumentException.class, () -> TimeSeriesFactory.buildTimeSeries(
            template, new long[] {1000, 1500, 2500, 4000}, new double[] {1, 2, 3, 4}, null));
    }

    @Test
    void copyIsEqualAndIndependentAndVerticalDatumOverloadsCarryTheDatum() throws Exception {
        TimeSeriesTemplate template = template("1Hour");
        // Built through TimeSeriesBuilder with quality and version dates, so the copy is checked
        // on each kind of content.
        TimeSeries ts = TimeSeriesBuilder.createBuilder(template.getTimeSeriesIdentifier(), template.getUnits())
            .withTimes(new long[] {0}).withValues(new double[] {1, 2}).withQuality(quality(OK, OK))
            .withVersionDateSeries(VersionDateSeriesFactory.create(Instant.EPOCH)).build();
        TimeSeries copy = TimeSeriesFactory.copy(ts);
        assertArrayEquals(ts.getTimes(), copy.getTimes());
        assertArrayEquals(ts.getValues(), copy.getValues());
        assertEquals(ts.getTimeSeriesIdentifier(), copy.getTimeSeriesIdentifier());
        assertEquals(ts.getUnits(), copy.getUnits());
        assertEquals(ts.getVersionDateSeries().get().getVersionDates(),
            copy.getVersionDateSeries().get().getVersionDates());
        // Changing the copy's values and quality must not change the original, so copy is expected
        // to duplicate them.
        copy.getValues()[0] = 9;
        copy.getQuality().get().setIntegerAt(0, 0);
        assertEquals(1, ts.getValues()[0]);
        assertEquals(OK, ts.getQuality().get().getIntegerAt(0));
        assertFalse(copy.getVerticalDatum().isPresent());

        VerticalDatumContainer datum = new VerticalDatumContainer("NGVD-29", 100.5, "ft");
        TimeSeries withDatum = TimeSeriesFactory.buildTimeSeries(template, new long[] {0, HOUR},
            new double[] {1, 2}, null, datum);
        // The same datum container object is expected back. The result of copy is cast straight to
        // VerticalDatum, so the copied series itself is expected to be one.
        assertSame(datum, ((VerticalDatum) withDatum.getVerticalDatum().get()).getVerticalDatumContainer());
        assertSame(datum, ((VerticalDatum) TimeSeriesFactory.copy(withDatum)).getVerticalDatumContainer());
        // The overloads that take a template or an existing series plus a datum are both expected
        // to give a series that has a datum.
        assertTrue(TimeSeriesFactory.buildTimeSeries(template, datum).getVerticalDatum().isPresent());
        assertTrue(TimeSeriesFactory.buildTimeSeries(ts, datum).getVerticalDatum().isPresent());
    }

    @Test
    void changeUnitsConvertsValuesAndRefusesOtherDimensions() throws Exception {
        TimeSeries ts = TimeSeriesFactory.buildTimeSeries(template("1Hour"), 0, new double[] {10, M}, null);
        // 10 ft times 0.3048 gives 3.048 m. The missing marker is expected to stay as it is.
        assertTrue(ts.needToChangeUnits(new Units("m")));
        ts.changeUnits(new Units("m"));
        assertEquals(3.048, ts.getValues()[0], 1e-9);
        assertEquals(M, ts.getValues()[1]);
        assertEquals(new Units("m"), ts.getUnits());
        // System 1 is expected to bring the series back to ft and 10.
        ts.changeUnitSystem(1);
        assertEquals(10, ts.getValues()[0], 1e-9);
        assertEquals(new Units("ft"), ts.getUnits());

        // Converting feet to cfs crosses dimensions and is refused, as is the unknown system name
        // "XX".
        assertThrows(DataSetTimeSeriesDeriveException.class, () -> ts.changeUnits(new Units("cfs")));
        assertThrows(DataSetIllegalArgumentException.class, () -> ts.changeUnitSystem("XX"));
    }
}
