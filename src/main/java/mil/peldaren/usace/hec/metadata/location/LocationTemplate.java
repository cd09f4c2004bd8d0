/*
 * Refers to a location by office and location name.
 */
package mil.peldaren.usace.hec.metadata.location;

import java.io.Serializable;
import java.util.Objects;

public final class LocationTemplate implements Serializable {

    private final String _officeId;
    private final String _location;

    public LocationTemplate(String officeId, String location) {
        _officeId = officeId;
        _location = location;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares both fields with Objects.equals, so a null office or location is allowed and
        // two nulls count as equal.
        return obj instanceof LocationTemplate && Objects.equals(_officeId, ((LocationTemplate) obj)._officeId)
            && Objects.equals(_location, ((LocationTemplate) obj)._location);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal templates always hash alike.
        return Objects.hash(_officeId, _location);
    }
}
