/*
 * Tests a TimeSeriesIdentifier made by TimeSeriesIdentifierFactory: its dotted id text, equality
 * and hash code over all of its parts, the looser describesSameDataAs, how
 * TimeSeriesIdentifierComparator orders a list containing null, and its location reference and
 * lookup. The helper always passes no duration, so the duration part of each id is "0".
 */
package mil.peldaren.usace.hec.metadata.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import mil.peldaren.usace.hec.metadata.DurationFactory;
import mil.peldaren.usace.hec.metadata.IntervalFactory;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.Parameter;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.Version;
import mil.peldaren.usace.hec.metadata.location.LocationTemplate;

class AbstractTimeSeriesIdentifierTest {

    private static TimeSeriesIdentifier id(String location, String zone, String parameter, ParameterType type,
                                           String interval, String version) {
        return TimeSeriesIdentifierFactory.from(new LocationID(location, ZoneId.of(zone)), new Parameter(parameter),
            type, IntervalFactory.findAny(IntervalFactory.equalsName(interval)).get(),
            DurationFactory.noDuration(), new Version(version));
    }

    @Test
    void identifiersCompareByTheirParts() {
        TimeSeriesIdentifier id = id("Dam", "UTC", "Elev-Pool", ParameterType.INST, "1Hour", "Obs");
        // The parts are joined by dots in the order location, parameter, type ("Inst"), interval,
        // duration, version.
        assertEquals("Dam.Elev-Pool.Inst.1Hour.0.Obs", id.getTimeSeriesId());
        assertEquals(id, id("Dam", "UTC", "Elev-Pool", ParameterType.INST, "1Hour", "Obs"));
        assertEquals(id.hashCode(), id("Dam", "UTC", "Elev-Pool", ParameterType.INST, "1Hour", "Obs").hashCode());
        // Intervals "1Hour" and "~1Hour" are expected to differ, as are versions "Obs" and "Rev",
        // so each one alone breaks equality.
        assertNotEquals(id, id("Dam", "UTC", "Elev-Pool", ParameterType.INST, "~1Hour", "Obs"));
        assertNotEquals(id, id("Dam", "UTC", "Elev-Pool", ParameterType.INST, "1Hour", "Rev"));

        // A different location, a different version and the subparameter Tail in place of Pool are
        // expected to still describe the same data. Another parameter type or another base
        // parameter is expected not to.
        assertTrue(id.describesSameDataAs(id("Lake", "UTC", "Elev-Tail", ParameterType.INST, "1Hour", "Rev")));
        assertFalse(id.describesSameDataAs(id("Dam", "UTC", "Elev-Pool", ParameterType.AVE, "1Hour", "Obs")));
        assertFalse(id.describesSameDataAs(id("Dam", "UTC", "Flow", ParameterType.INST, "1Hour", "Obs")));
        // regular times laid out in another zone have another offset; irregular ones have none
        assertFalse(id.describesSameDataAs(id("Dam", "Asia/Kolkata", "Elev", ParameterType.INST, "1Hour", "Obs")));
        assertTrue(id("Dam", "UTC", "Elev", ParameterType.INST, "0", "Obs")
            .describesSameDataAs(id("Dam", "Asia/Kolkata", "Elev", ParameterType.INST, "0", "Obs")));

        TimeSeriesIdentifier lower = id("dam", "UTC", "Flow", ParameterType.INST, "1Hour", "Obs");
        TimeSeriesIdentifier upper = id("Dam", "UTC", "Elev", ParameterType.INST, "1Hour", "Obs");
        List<TimeSeriesIdentifier> ids = new ArrayList<>(Arrays.asList(lower, null, upper));
        ids.sort(new AbstractTimeSeriesIdentifier.TimeSeriesIdentifierComparator());
        // The expected order puts upper before lower and null last, so the comparator must accept
        // null entries.
        assertEquals(Arrays.asList(upper, lower, null), ids);

        // The location reference is expected to be a LocationTemplate with an empty first argument
        // and the location name.
        assertEquals(new LocationTemplate("", "Dam"), id.getLocationRef());
        // The lookup is expected to return the identifier itself for its own type, and a
        // TimeSeriesIdentifierComparator for Comparator.
        assertSame(id, id.getLookup().lookup(TimeSeriesIdentifier.class));
        assertTrue(id.getLookup().lookup(Comparator.class) instanceof AbstractTimeSeriesIdentifier.TimeSeriesIdentifierComparator);
    }
}
