/*
 * The known units: each label with its dimension, its factor and offset to the SI base of that
 * dimension (base = (value + offset) * factor), its unit system and its counterpart in the other
 * system. Labels match ignoring case, and a few long spellings are accepted for them.
 */
package mil.peldaren.usace.hec.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UnitUtil {

    public static final String US = "US";
    public static final String SI = "SI";

    private static final Map<String, Unit> UNITS = new LinkedHashMap<>();
    static {
        add("ft", "Length", 0.3048, 0, US, "m", "feet");
        add("m", "Length", 1, 0, SI, "ft", "meters");
        add("in", "Length", 0.0254, 0, US, "mm", "inches");
        add("mm", "Length", 0.001, 0, SI, "in", "millimeters");
        add("mi", "Length", 1609.344, 0, US, "km", "miles");
        add("km", "Length", 1000, 0, SI, "mi", "kilometers");
        add("cfs", "Flow", 0.028316846592, 0, US, "cms", "ft3/s");
        add("kcfs", "Flow", 28.316846592, 0, US, "cms", "1000 ft3/s");
        add("cms", "Flow", 1, 0, SI, "cfs", "m3/s");
        add("ac-ft", "Volume", 1233.48183754752, 0, US, "m3", "acre-ft");
        add("m3", "Volume", 1, 0, SI, "ac-ft", "cubic meters");
        add("F", "Temperature", 5.0 / 9.0, -32, US, "C", "deg F");
        add("C", "Temperature", 1, 0, SI, "F", "deg C");
    }

    private UnitUtil() {
        throw new AssertionError("Utility class");
    }

    private static void add(String label, String dimension, double factor, double offset, String system,
                            String counterpart, String alias) {
        Unit unit = new Unit(label, dimension, factor, offset, system, counterpart);
        UNITS.put(label.toLowerCase(), unit);
        UNITS.put(alias.toLowerCase(), unit);
    }

    /** The standard label of a unit text, e.g. "FEET" gives "ft". */
    public static String getBestMatch(String units) throws DataSetIllegalArgumentException {
        Unit unit = units == null ? null : UNITS.get(units.trim().toLowerCase());
        if (unit == null) {
            throw new DataSetIllegalArgumentException("Unknown units: " + units);
        }
        return unit._label;
    }

    /** The values converted from one unit to another; missing markers stay as they are. */
    public static double[] convert(double[] values, Units from, Units to) throws UnitsConversionException {
        Unit source = find(from);
        Unit target = find(to);
        if (!source._dimension.equals(target._dimension)) {
            throw new UnitsConversionException("Cannot convert " + from + " to " + to);
        }
        double[] converted = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            converted[i] = values[i] == -Float.MAX_VALUE ? values[i]
                : (values[i] + source._offset) * source._factor / target._factor - target._offset;
        }
        return converted;
    }

    /** The unit of the same dimension in the given system, "US" or "SI". */
    public static Units getUnitsInSystem(Units units, String system)
            throws UnitsConversionException, DataSetIllegalArgumentException {
        if (!US.equals(system) && !SI.equals(system)) {
            throw new DataSetIllegalArgumentException("Unknown unit system: " + system);
        }
        Unit unit = find(units);
        return new Units(unit._system.equals(system) ? unit._label : unit._counterpart);
    }

    private static Unit find(Units units) throws UnitsConversionException {
        Unit unit = units == null ? null : UNITS.get(units.toString().toLowerCase());
        if (unit == null) {
            throw new UnitsConversionException("Unknown units: " + units);
        }
        return unit;
    }

    private static final class Unit {
        private final String _label;
        private final String _dimension;
        private final double _factor;
        private final double _offset;
        private final String _system;
        private final String _counterpart;

        private Unit(String label, String dimension, double factor, double offset, String system,
                     String counterpart) {
            _label = label;
            _dimension = dimension;
            _factor = factor;
            _offset = offset;
            _system = system;
            _counterpart = counterpart;
        }
    }
}
