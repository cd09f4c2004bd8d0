/*
 * The identifier TimeSeriesIdentifierFactory builds: its interval times are laid out in the
 * location's zone, and its series are built by the builders registered under "TimeSeries/Regular"
 * or "TimeSeries/Irregular" according to the interval.
 */
package mil.peldaren.usace.hec.metadata.timeseries;

import java.time.ZoneId;
import java.util.Optional;

import mil.peldaren.usace.hec.metadata.Duration;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.Parameter;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.Version;

final class LocationTimeSeriesIdentifier extends AbstractTimeSeriesIdentifier {

    private static final long serialVersionUID = 1L;

    LocationTimeSeriesIdentifier(LocationID locationId, Parameter parameter, ParameterType parameterType,
                                 Interval interval, Duration duration, Version version) {
        super(null, locationId, parameter, parameterType, interval, duration, version, true, 0);
    }

    @Override
    public Optional<ZoneId> getIntervalZoneId() {
        return Optional.ofNullable(getLocationId()).map(LocationID::getZoneId);
    }

    @Override
    public String getTimeSeriesLookupPath() {
        return getInterval().isIrregular() ? "TimeSeries/Irregular" : "TimeSeries/Regular";
    }

    /** Irregular times have no offset to match; regular ones match when laid out in the same zone. */
    @Override
    boolean doesIntervalOffsetMatch(TimeSeriesIdentifier other) {
        return getInterval().isIrregular() || getIntervalZoneId().equals(other.getIntervalZoneId());
    }
}
