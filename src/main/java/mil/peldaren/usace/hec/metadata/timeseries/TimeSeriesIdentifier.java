/*
 * Names a time series by office, location, parameter, parameter type, interval, duration and
 * version. getTimeSeriesLookupPath names where the builders for such a series are registered.
 */
package mil.peldaren.usace.hec.metadata.timeseries;

import java.time.ZoneId;
import java.util.Optional;

import mil.peldaren.usace.hec.metadata.Duration;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.OfficeId;
import mil.peldaren.usace.hec.metadata.Parameter;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.Version;
import mil.peldaren.usace.hec.metadata.location.LocationTemplate;

import rma.util.lookup.Lookup;

public interface TimeSeriesIdentifier {

    int getUserPrivilege();

    boolean getActive();

    Optional<OfficeId> getOfficeId();

    LocationID getLocationId();

    LocationTemplate getLocationRef();

    Parameter getParameter();

    ParameterType getParameterType();

    Interval getInterval();

    Duration getDuration();

    Version getVersion();

    String getTimeSeriesId();

    Lookup getLookup();

    boolean describesSameDataAs(TimeSeriesIdentifier other);

    /** The zone the interval's times are laid out in. */
    Optional<ZoneId> getIntervalZoneId();

    String getTimeSeriesLookupPath();
}
