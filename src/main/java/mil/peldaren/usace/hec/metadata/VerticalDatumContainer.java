/*
 * The vertical datum of a series' elevations: the native datum name, the elevation of the
 * location in it and the units of that elevation.
 */
package mil.peldaren.usace.hec.metadata;

import java.io.Serializable;
import java.util.Objects;

public final class VerticalDatumContainer implements Serializable {

    private final String _nativeDatum;
    private final double _elevation;
    private final String _units;

    public VerticalDatumContainer(String nativeDatum, double elevation, String units) {
        _nativeDatum = nativeDatum;
        _elevation = elevation;
        _units = units;
    }

    public String getNativeDatum() {
        return _nativeDatum;
    }

    public double getElevation() {
        return _elevation;
    }

    public String getUnits() {
        return _units;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VerticalDatumContainer)) {
            return false;
        }
        VerticalDatumContainer that = (VerticalDatumContainer) obj;
        return Objects.equals(_nativeDatum, that._nativeDatum) && _elevation == that._elevation
            && Objects.equals(_units, that._units);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_nativeDatum, _elevation, _units);
    }
}
