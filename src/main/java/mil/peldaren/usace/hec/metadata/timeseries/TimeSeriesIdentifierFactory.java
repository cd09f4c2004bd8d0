/*
 * Builds time series identifiers through a static from method; the class cannot be instantiated.
 */
package mil.peldaren.usace.hec.metadata.timeseries;

import mil.peldaren.usace.hec.metadata.Duration;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.Parameter;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.Version;

public final class TimeSeriesIdentifierFactory {

    private TimeSeriesIdentifierFactory() {
        // Thrown even when construction is attempted reflectively, so the class stays static-only.
        throw new AssertionError("Utility class");
    }

    /** An active identifier without office. */
    public static TimeSeriesIdentifier from(LocationID locationId, Parameter parameter, ParameterType parameterType,
                                            Interval interval, Duration duration, Version version) {
        // The result has no office and lays its interval times out in the location's zone,
        // choosing the regular or irregular builder lookup path from the interval.
        return new LocationTimeSeriesIdentifier(locationId, parameter, parameterType, interval, duration, version);
    }
}
