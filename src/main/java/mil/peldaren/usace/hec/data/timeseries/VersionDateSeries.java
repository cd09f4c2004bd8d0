/*
 * The version dates of a series' data: one date, or several when the series aggregates versions.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

public interface VersionDateSeries extends Serializable {

    boolean isAggregate();

    List<Instant> getVersionDates();
}
