/*
 * A runnable example that builds an hourly Flow series for Dam with three values starting at
 * 2024-01-10 10:00Z. It writes the series with DSSTimeSeriesTranslator to target/example.dss under
 * an explicit DSS pathname. It then reads a two-hour window back in UTC and prints the identifier,
 * the units and each time with its value.
 */
package hec.data.tx;

import java.time.Instant;
import java.time.ZoneId;
import java.util.TimeZone;

import mil.peldaren.usace.hec.data.timeseries.TimeSeries;
import mil.peldaren.usace.hec.data.timeseries.TimeSeriesFactory;
import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DurationFactory;
import mil.peldaren.usace.hec.metadata.IntervalFactory;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.Parameter;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.Version;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifierFactory;

/** The README's example: an hourly series written to a DSS file and read back. */
public final class DSSTimeSeriesExample {

    public static void main(String[] args) throws Exception {
        // The identifier names location Dam in UTC, parameter Flow, instantaneous type, a 1Hour
        // interval found by name, no duration and version Obs.
        TimeSeriesIdentifier id = TimeSeriesIdentifierFactory.from(new LocationID("Dam", ZoneId.of("UTC")),
            new Parameter("Flow"), ParameterType.INST, IntervalFactory.findAny(IntervalFactory.equalsName("1Hour")).get(),
            DurationFactory.noDuration(), new Version("Obs"));
        long start = Instant.parse("2024-01-10T10:00:00Z").toEpochMilli();
        TimeSeries series = TimeSeriesFactory.buildTimeSeries(new TimeSeriesTemplate(id, new Units("cfs")), start,
            new double[] {120.5, 131.0, 127.25}, null);

        DSSTimeSeriesTranslator dss = new DSSTimeSeriesTranslator();
        dss.setDSSFileName("target/example.dss");
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // The pathname's E part 1HOUR matches the series interval; the translator test shows that
        // a different interval is refused.
        dss.write(series, utc, "/BASIN/Dam/Flow//1HOUR/Obs/");

        // The window runs from start to start plus two hours, which covers the values at 10:00,
        // 11:00 and 12:00.
        TimeSeries read = dss.readTimeSeries("/BASIN/Dam/Flow//1HOUR/Obs/", start, start + 2 * 3_600_000L, utc);
        System.out.println(read.getTimeSeriesIdentifier() + " in " + read.getUnits());
        // getData is iterated as pairs of time and value.
        read.getData().forEach((time, value) -> System.out.println(time + "  " + value));
    }
}
