/*
 * A location name with the time zone the location keeps its intervals in. Equal by name only.
 */
package mil.peldaren.usace.hec.metadata;

import java.time.ZoneId;

public final class LocationID extends TextValue {

    private final ZoneId _zoneId;

    public LocationID(String location, ZoneId zoneId) {
        super(location);
        _zoneId = zoneId;
    }

    public String getLocation() {
        return toString();
    }

    public ZoneId getZoneId() {
        return _zoneId;
    }
}
