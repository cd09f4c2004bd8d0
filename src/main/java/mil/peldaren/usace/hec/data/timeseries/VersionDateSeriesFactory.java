package mil.peldaren.usace.hec.data.timeseries;

public final class VersionDateSeriesFactory {

    private VersionDateSeriesFactory() {
        throw new AssertionError("Utility class");
    }

    /** A copy of a version date series; SimpleVersionDateSeries is the only kind there is. */
    public static VersionDateSeries copy(VersionDateSeries versionDateSeries) {
        return SimpleVersionDateSeries.copy((SimpleVersionDateSeries) versionDateSeries);
    }
}
