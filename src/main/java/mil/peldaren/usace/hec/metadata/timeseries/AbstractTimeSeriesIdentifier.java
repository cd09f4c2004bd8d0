/*
 * Holds the seven parts that identify a time series (office, location, parameter, parameter type,
 * interval, duration and version), plus an active flag and a user privilege that play no part in
 * identity. Equality and hashing read the parts through getters, so a subclass that overrides
 * getInterval, getDuration or getLocationId changes both the same way. The text form joins the
 * parts with dots and also serves as the time series id and as the sort key. A looser match,
 * describesSameDataAs, compares only the data-describing parts and leaves the interval-offset test
 * to each subclass.
 */
package mil.peldaren.usace.hec.metadata.timeseries;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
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
import rma.util.lookup.Lookups;

/**
 * This class supports Strict Equality between Identifiers (using hashCode and equals).
 */
public abstract class AbstractTimeSeriesIdentifier implements Serializable,
    TimeSeriesIdentifier {

    private static final long serialVersionUID = 7486397734803491575L;

    private final OfficeId _officeId;
    private final LocationID _locationID;
    private final Parameter _parameter;
    private final ParameterType _parameterType;
    private final Interval _interval;
    private final Duration _duration;
    private final Version _version;

    /**
     * Kept for callers only; equals, hashCode and toString never read this or _userPrivilege.
     */
    private final boolean _active;
    private final int _userPrivilege;
    /**
     * Built on first use by getLookup and then reused; the method's lock guards it.
     */
    private Lookup _lookup = null;

    protected AbstractTimeSeriesIdentifier(OfficeId officeId,
                                           LocationID locationID,
                                           Parameter parameter,
                                           ParameterType parameterType,
                                           Interval interval,
                                           Duration duration,
                                           Version version,
                                           boolean active,
                                           int userPrivilege) {
        _officeId = officeId;
        _locationID = locationID;
        _parameter = parameter;
        _parameterType = parameterType;
        _interval = interval;
        _duration = duration;
        _version = version;
        _active = active;
        _userPrivilege = userPrivilege;
    }

    @Override
    public final int getUserPrivilege() {
        return _userPrivilege;
    }

    @Override
    public final boolean getActive() {
        return _active;
    }

    @Override
    public LocationID getLocationId() {
        return _locationID;
    }

    @Override
    public Duration getDuration(){
        return _duration;
    }

    @Override
    public final synchronized Lookup getLookup() {
        if (_lookup == null) {
            // The lookup exposes this identifier and a comparator instance, so code querying it by
            // type can find either one.
            _lookup = Lookups.fixed(this, new TimeSeriesIdentifierComparator());
        }
        return _lookup;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact runtime classes means two different subclasses are never equal, even
        // with identical parts.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbstractTimeSeriesIdentifier that = (AbstractTimeSeriesIdentifier) obj;
        // The office is compared as an Optional, so two identifiers with no office are equal on
        // that part.
        return Objects.equals(getOfficeId(), that.getOfficeId()) &&
            Objects.equals(getLocationId(), that.getLocationId()) &&
            Objects.equals(getParameter(), that.getParameter()) &&
            Objects.equals(getParameterType(), that.getParameterType()) &&
            Objects.equals(getVersion(), that.getVersion()) &&
            Objects.equals(getInterval(), that.getInterval()) &&
            Objects.equals(getDuration(), that.getDuration());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(getOfficeId(),
                    getLocationId(),
                    getParameter(),
                    getParameterType(),
                    getVersion(),
                    getInterval(),
                    getDuration());
    }

    @Override
    public final boolean describesSameDataAs(TimeSeriesIdentifier descriptionTx) {
        // Compares the base parameter rather than the full one and ignores office, location and
        // version. So identifiers at different locations can describe the same data. Parameter,
        // type, interval and duration must be non-null on this identifier, or this throws
        // NullPointerException.
        return getParameter().getBaseParameter().equals(descriptionTx.getParameter().getBaseParameter())
            && getParameterType().equals(descriptionTx.getParameterType())
            && getInterval().equals(descriptionTx.getInterval())
            && getDuration().equals(descriptionTx.getDuration())
            && doesIntervalOffsetMatch(descriptionTx);
    }

    abstract boolean doesIntervalOffsetMatch(TimeSeriesIdentifier other);

    @Override
    public final Optional<OfficeId> getOfficeId() {
        return Optional.ofNullable(_officeId);
    }

    @Override
    public final LocationTemplate getLocationRef() {
        // An absent office becomes an empty string, but _locationID must be non-null.
        return new LocationTemplate(getOfficeId().map(OfficeId::getOfficeId).orElse(""), _locationID.getLocation());
    }

    @Override
    public final Parameter getParameter() {
        return _parameter;
    }

    @Override
    public final Version getVersion() {
        return _version;
    }

    @Override
    public final ParameterType getParameterType() {
        return _parameterType;
    }

    @Override
    public final String toString() {
        String delim = ".";
        // Any null part is written as a single NUL character. This keeps six slots with five dots,
        // so the positions of the other parts never shift.
        char[] emptyChar = {0};
        String empty = new String(emptyChar);
        StringBuilder buf = new StringBuilder();

        if (_locationID != null) {
            buf.append(_locationID.toString());
        } else {
            buf.append(empty);
        }
        buf.append(delim);

        if (_parameter != null) {
            buf.append(_parameter.toString());
        } else {
            buf.append(empty);
        }
        buf.append(delim);

        if (_parameterType != null) {
            buf.append(_parameterType.toString());
        } else {
            buf.append(empty);
        }
        buf.append(delim);

        // Interval and duration go through their getters, unlike the other parts, so subclass
        // overrides show up in the text and the id.
        if (getInterval() != null) {
            buf.append(getInterval().toString());
        } else {
            buf.append(empty);
        }
        buf.append(delim);

        if (getDuration() != null) {
            buf.append(getDuration().toString());
        } else {
            buf.append(empty);
        }
        buf.append(delim);

        if (_version != null) {
            buf.append(_version.toString());
        } else {
            buf.append(empty);
        }

        return buf.toString();
    }

    @Override
    public final String getTimeSeriesId() {
        // The id is exactly the dotted text from toString.
        return toString();
    }

    @Override
    public Interval getInterval() {return _interval;}

    public static class TimeSeriesIdentifierComparator implements Comparator<TimeSeriesIdentifier> {
        @Override
        public int compare(TimeSeriesIdentifier o1, TimeSeriesIdentifier o2) {
            // Orders by the dotted text ignoring case, with null identifiers placed after all
            // others. Two identifiers whose text differs only in letter case compare as 0 here,
            // yet equals can still treat them as different.
            return Comparator.nullsLast(Comparator
                    .comparing(Object::toString, String::compareToIgnoreCase))
                    .compare(o1,o2);
        }
    }
}
