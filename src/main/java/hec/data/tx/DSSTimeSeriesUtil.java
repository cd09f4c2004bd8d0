package hec.data.tx;

import java.util.Objects;

import hec.heclib.dss.HecTimeSeries;

import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.IntervalFactory;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifierFactory;

/**
 * Maps between time-series identifiers and what a DSS record names: its DSS type and the parts of
 * its pathname.
 */
public final class DSSTimeSeriesUtil {
    private DSSTimeSeriesUtil() {
        throw new AssertionError("Utility class");
    }

    /**
     * @return the DSS type for the identifier's parameter type; a type DSS has no name for is
     * written as its own label
     */
    public static String getDSSType(TimeSeriesIdentifier identifier) {
        return getDSSType(identifier.getParameterType());
    }

    private static String getDSSType(ParameterType parameterType) {
        switch (parameterType) {
            case INST:
                return "INST-VAL";
            case AVE:
                return "PER-AVER";
            case TOTAL:
                return "PER-CUM";
            case MAX:
                return "PER-MAX";
            case MIN:
                return "PER-MIN";
            default:
                return parameterType.toString();
        }
    }

    /**
     * @return the parameter type getDSSType gives dssType for, or null when there is none
     */
    public static ParameterType getParameterType(String dssType) {
        for (ParameterType parameterType : ParameterType.values()) {
            if (getDSSType(parameterType).equalsIgnoreCase(dssType)) {
                return parameterType;
            }
        }
        return null;
    }

    /**
     * @return the identifier that the pathname and DSS type describe, laid out in the interval
     * zone of the given identifier, since a pathname names no zone
     */
    public static TimeSeriesIdentifier getDefaultDescription(String pathname, String dssType,
            TimeSeriesIdentifier identifier) throws DataSetIllegalArgumentException {
        DSSTimeSeriesTranslator record = new DSSTimeSeriesTranslator();
        record.setPathname(pathname);
        record.setType(dssType);
        TimeSeriesIdentifier described = record.getTimeSeriesIdentifier();
        return TimeSeriesIdentifierFactory.from(
                new LocationID(described.getLocationId().getLocation(), identifier.getIntervalZoneId().orElse(null)),
                described.getParameter(), described.getParameterType(), described.getInterval(),
                described.getDuration(), described.getVersion());
    }

    /**
     * Lists where the identifier differs from the one the record describes in base parameter,
     * parameter type, interval or duration.
     *
     * @return the differences, or null when there are none of these (then only the zone the
     * interval is laid out in differs, and the read takes the record's own zone)
     */
    public static StringBuilder getDescriptionDifferences(TimeSeriesIdentifier dssDescription, String pathname,
            String dssType, TimeSeriesIdentifier description) {
        StringBuilder sb = new StringBuilder();
        appendDifference(sb, "parameter", dssDescription.getParameter().getBaseParameter(),
                description.getParameter().getBaseParameter());
        appendDifference(sb, "parameter type (DSS type " + dssType + ")", dssDescription.getParameterType(),
                description.getParameterType());
        appendDifference(sb, "interval", dssDescription.getInterval(), description.getInterval());
        appendDifference(sb, "duration", dssDescription.getDuration(), description.getDuration());
        return sb.length() == 0 ? null : sb;
    }

    private static void appendDifference(StringBuilder sb, String part, Object dssValue, Object value) {
        if (!Objects.equals(dssValue, value)) {
            sb.append("\n   ").append(part).append(": ").append(dssValue).append(" in DSS, ").append(value)
                    .append(" asked for");
        }
    }

    /**
     * @return the interval an E part names: irregular for "IR-" parts, otherwise the one of its
     * minutes, irregular when the part starts with "~"
     */
    public static Interval getIntervalFromDssInterval(String ePart) throws DataSetIllegalArgumentException {
        if (ePart.startsWith("IR-")) {
            return IntervalFactory.irregular();
        }
        HecTimeSeries record = new HecTimeSeries();
        record.setEPart(ePart);
        int minutes = record.interval();
        boolean irregular = ePart.startsWith("~");
        return IntervalFactory.findAny(IntervalFactory.equalsMinutes(minutes).and(i -> i.isIrregular() == irregular))
                .orElseThrow(() -> new DataSetIllegalArgumentException("Unknown DSS interval: " + ePart));
    }
}
