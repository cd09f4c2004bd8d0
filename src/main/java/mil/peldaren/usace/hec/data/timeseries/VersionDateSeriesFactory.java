package mil.peldaren.usace.hec.data.timeseries;

import java.time.Instant;

public final class VersionDateSeriesFactory {

    private VersionDateSeriesFactory() {
        throw new AssertionError("Utility class");
    }

    /** A version date series holding the one version date given. */
    public static VersionDateSeries create(Instant versionDate) {
        return SimpleVersionDateSeries.create(versionDate);
    }

    /** A copy of a version date series; SimpleVersionDateSeries is the only kind there is. */
    public static VersionDateSeries copy(VersionDateSeries versionDateSeries) {
        return SimpleVersionDateSeries.copy((SimpleVersionDateSeries) versionDateSeries);
    }
}
