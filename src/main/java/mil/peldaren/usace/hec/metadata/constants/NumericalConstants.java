package mil.peldaren.usace.hec.metadata.constants;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Locale;
import java.util.TimeZone;

public final class NumericalConstants {

    public static final ZoneId UTC_ZONEID = ZoneId.of("UTC");
    /** The earliest millisecond, also the default window end of builders and templates. */
    public static final Instant UNDEFINED_INSTANT = Instant.ofEpochMilli(Long.MIN_VALUE);

    private NumericalConstants() {
        throw new AssertionError("Utility class");
    }

    /** A new formatter, e.g. "05Mar2024 13:45:00 UTC", since SimpleDateFormat is not thread-safe. */
    public static SimpleDateFormat sdfFULL() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone(UTC_ZONEID));
        return sdf;
    }
}
