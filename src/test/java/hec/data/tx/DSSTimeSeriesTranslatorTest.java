/*
 * Tests DSSTimeSeriesTranslator with round trips through a DSS file in a temp directory: a regular
 * series with quality read in a non-UTC zone, a monthly series, and an irregular series stored
 * under a pathname the translator derives. It also covers template reads that convert units or
 * refuse mismatched or missing records, refused writes, several values within one minute
 * collapsing to one, and a vertical datum.
 */
package hec.data.tx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.time.Instant;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mil.peldaren.usace.hec.data.timeseries.Quality;
import mil.peldaren.usace.hec.data.timeseries.TimeSeries;
import mil.peldaren.usace.hec.data.timeseries.TimeSeriesFactory;
import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.Duration;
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
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifierFactory;

class DSSTimeSeriesTranslatorTest {

    private static final double M = -Float.MAX_VALUE;
    private static final long MINUTE = 60_000L;
    private static final long T0 = Instant.parse("2024-01-10T10:00:00Z").toEpochMilli();
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * OK and QUESTION are quality integers; the one-minute test expects a value flagged OK to win
     * over one flagged QUESTION or 0.
     */
    private static final int OK = 3;
    private static final int QUESTION = 9;

    @TempDir
    Path _dir;

    /**
     * Every call makes a new translator on the same test.dss, so reading through a fresh instance
     * shows the data really is in the file.
     */
    private DSSTimeSeriesTranslator translator() {
        DSSTimeSeriesTranslator translator = new DSSTimeSeriesTranslator();
        translator.setDSSFileName(_dir.resolve("test.dss").toString());
        return translator;
    }

    /**
     * Location Dam in UTC with version Obs; the interval is found by name, and "0" gives the
     * irregular series the tests store under IR-MONTH.
     */
    private static TimeSeriesIdentifier id(String parameter, ParameterType type, String interval, Duration duration) {
        return TimeSeriesIdentifierFactory.from(new LocationID("Dam", NumericalConstants.UTC_ZONEID),
            new Parameter(parameter), type, IntervalFactory.findAny(IntervalFactory.equalsName(interval)).get(),
            duration, new Version("Obs"));
    }

    /**
     * The window runs from T0 to T0 plus 600 minutes (10 hours); readAndChangeUnits reads over
     * this window.
     */
    private static TimeSeriesTemplate template(TimeSeriesIdentifier id, String units) {
        TimeSeriesTemplate template = new TimeSeriesTemplate(id, new Units(units));
        template.setTimeWindow(T0, T0 + 600 * MINUTE);
        return template;
    }

    /**
     * A regular, instantaneous hourly series starting at T0 with no quality.
     */
    private static TimeSeries hourly(String parameter, String units, double... values) throws Exception {
        return TimeSeriesFactory.buildTimeSeries(
            template(id(parameter, ParameterType.INST, "1Hour", DurationFactory.noDuration()), units), T0, values, null);
    }

    /**
     * Builds a Quality of the same length with code i at position i; setIntegerAt takes the value
     * first and then the index.
     */
    private static Quality quality(int... codes) {
        Quality quality = new Quality(codes.length);
        for (int i = 0; i < codes.length; i++) {
            quality.setIntegerAt(codes[i], i);
        }
        return quality;
    }

    /**
     * get() assumes the series has quality and throws if it does not.
     */
    private static int[] codes(TimeSeries ts) {
        Quality quality = ts.getQuality().get();
        int[] codes = new int[quality.getSize()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = quality.getIntegerAt(i);
        }
        return codes;
    }

    @Test
    void regularSeriesWithQualityReadsBackWithTheIntervalItsEPartNames() throws Exception {
        TimeSeries ts = TimeSeriesFactory.buildTimeSeries(template(id("Elev", ParameterType.INST, "1Hour",
            DurationFactory.noDuration()), "ft"), T0, new double[] {1, M, 3}, quality(OK, 5, QUESTION));
        String pathname = "/BASIN/Dam/Elev//1HOUR/Obs/";
        TimeZone newYork = TimeZone.getTimeZone("America/New_York");
        translator().write(ts, newYork, pathname);

        // The 120-minute window covers the three hourly values. The identifier is rebuilt from the
        // pathname: B part as location, C part as parameter, 1HOUR as 1Hour and F part as version,
        // with duration 0.
        TimeSeries read = translator().readTimeSeries(pathname, T0, T0 + 120 * MINUTE, newYork);
        assertEquals("Dam.Elev.Inst.1Hour.0.Obs", read.getTimeSeriesIdentifier().getTimeSeriesId());
        assertArrayEquals(ts.getTimes(), read.getTimes());
        assertArrayEquals(new double[] {1, M, 3}, read.getValues());
        assertArrayEquals(codes(ts), codes(read));
        // No datum was written, so the result is not a VerticalDatum.
        assertFalse(read instanceof VerticalDatum);

        long jan = Instant.parse("2024-01-01T00:00:00Z").toEpochMilli();
        // The E part 1MON stands for the 1Month interval. The read ends exactly at the fourth
        // value's time, and all four come back, so that end time is included.
        TimeSeries monthly = TimeSeriesFactory.buildTimeSeries(template(id("Elev", ParameterType.INST, "1Month",
            DurationFactory.noDuration()), "ft"), jan, new double[] {1, 2, 3, 4}, null);
        translator().write(monthly, UTC, "/BASIN/Dam/Elev//1MON/Obs/");
        read = translator().readTimeSeries("/BASIN/Dam/Elev//1MON/Obs/", jan, monthly.getTimes()[3], UTC);
        assertEquals("Dam.Elev.Inst.1Month.0.Obs", read.getTimeSeriesIdentifier().getTimeSeriesId());
        assertArrayEquals(monthly.getTimes(), read.getTimes());
        assertArrayEquals(new double[] {1, 2, 3, 4}, read.getValues());
    }

    @Test
    void irregularSeriesWrittenUnderItsOwnIdentifierReadsBack() throws Exception {
        // An irregular average series with a 1Day duration, written without a pathname. The read
        // path shows the derived form: an empty A part, a C part of parameter--type-duration and
        // IR-MONTH for E.
        TimeSeriesIdentifier id = id("Flow", ParameterType.AVE, "0",
            DurationFactory.findAny(DurationFactory.equalsName("1Day")).get());
        long[] times = {T0, T0 + 7 * MINUTE, T0 + 90 * MINUTE};
        TimeSeries ts = TimeSeriesFactory.buildTimeSeries(new TimeSeriesTemplate(id, new Units("cfs")), times,
            new double[] {10, 20, 30}, null);
        translator().write(ts, UTC);

        TimeSeries read = translator().readTimeSeries("//Dam/Flow--Ave-1Day//IR-MONTH/Obs/", T0, T0 + 600 * MINUTE, UTC);
        assertEquals(id, read.getTimeSeriesIdentifier());
        assertArrayEquals(times, read.getTimes());
        assertArrayEquals(new double[] {10, 20, 30}, read.getValues());
        // No quality was written, so none is read.
        assertFalse(read.getQuality().isPresent());
    }

    @Test
    void templateReadsConvertUnitsAndRefuseOtherOrMissingRecords() throws Exception {
        TimeSeriesIdentifier id = id("Flow", ParameterType.AVE, "1Hour",
            DurationFactory.findAny(DurationFactory.equalsName("1Hour")).get());
        translator().write(TimeSeriesFactory.buildTimeSeries(template(id, "cfs"), T0, new double[] {100, 200}, null), UTC);

        // read in a zone other than the record's: the window is re-expressed in the record's zone
        TimeSeries read = translator().readAndChangeUnits(template(id, "cms"), TimeZone.getTimeZone("America/Chicago"));
        assertEquals(id, read.getTimeSeriesIdentifier());
        assertEquals(T0, read.getTimes()[0]);
        // The read asks for cms, so each value is scaled: 100 cfs × 0.028316846592 = 2.8316846592
        // cms.
        assertArrayEquals(new double[] {2.8316846592, 5.6633693184}, read.getValues(), 1e-9);

        TimeSeriesTemplate elev = template(id("Elev", ParameterType.AVE, "1Hour", id.getDuration()), "ft");
        // Reading the Flow record with an Elev template throws exactly DataSetTimeSeriesException,
        // not a subclass, whereas a pathname with no record gives DataSetTxEmptyException.
        DataSetTimeSeriesException refused = assertThrows(DataSetTimeSeriesException.class,
            () -> translator().readAndChangeUnits(elev, UTC, "//Dam/Flow--Ave//1HOUR/Obs/"));
        assertEquals(DataSetTimeSeriesException.class, refused.getClass());
        assertThrows(DataSetTxEmptyException.class,
            () -> translator().readAndChangeUnits(elev, UTC, "//Dam/Elev--Ave//1HOUR/Obs/"));
    }

    @Test
    void writesWithAnotherIntervalOrNoValuesAreRefused() throws Exception {
        // An hourly series is refused under 15MIN and IR-DAY pathnames, and a series with no
        // values is refused as empty.
        TimeSeries ts = hourly("Elev", "ft", 1, 2);
        assertThrows(DataSetTimeSeriesException.class, () -> translator().write(ts, UTC, "/A/Dam/Elev//15MIN/Obs/"));
        assertThrows(DataSetTimeSeriesException.class, () -> translator().write(ts, UTC, "/A/Dam/Elev//IR-DAY/Obs/"));
        assertThrows(DataSetTxEmptyException.class, () -> translator().write(hourly("Elev", "ft"), UTC));
    }

    @Test
    void valuesInOneMinuteAreWrittenAsTheBestOneWithItsOwnFlag() throws Exception {
        // The first three times fall within one minute (+0 s, +20 s, +40 s). The write throws
        // DSSTimeSeriesWriteException, yet the read shows the data stored: from that minute only
        // the value flagged OK (1) is kept, with its own flag, beside the value at +5 minutes.
        TimeSeriesIdentifier id = id("Elev", ParameterType.INST, "0", DurationFactory.noDuration());
        long[] times = {T0, T0 + 20_000, T0 + 40_000, T0 + 5 * MINUTE};
        TimeSeries ts = TimeSeriesFactory.buildTimeSeries(new TimeSeriesTemplate(id, new Units("ft")), times,
            new double[] {1, 2, 3, 4}, quality(OK, QUESTION, 0, OK));
        assertThrows(DSSTimeSeriesWriteException.class, () -> translator().write(ts, UTC));

        TimeSeries read = translator().readTimeSeries("//Dam/Elev--Inst//IR-MONTH/Obs/", T0, T0 + 10 * MINUTE, UTC);
        assertArrayEquals(new long[] {T0, T0 + 5 * MINUTE}, read.getTimes());
        assertArrayEquals(new double[] {1, 4}, read.getValues());
        assertArrayEquals(new int[] {OK, OK}, codes(read));
    }

    @Test
    void seriesWithVerticalDatumReadsBackWithIt() throws Exception {
        // The datum is NGVD-29 with an offset of 615.2 ft. The series is rebuilt with it attached,
        // and the read result is cast to VerticalDatum to compare containers.
        VerticalDatumContainer datum = new VerticalDatumContainer("NGVD-29", 615.2, "ft");
        translator().write(TimeSeriesFactory.buildTimeSeries(hourly("Elev", "ft", 620, 621), datum), UTC);

        TimeSeries read = translator().readTimeSeries("//Dam/Elev--Inst//1HOUR/Obs/", T0, T0 + 60 * MINUTE, UTC);
        assertEquals(datum, ((VerticalDatum) read).getVerticalDatumContainer());
        assertArrayEquals(new double[] {620, 621}, read.getValues());
    }
}
