/*
 * Holds exactly one version date and reports it as a one-element, non-aggregate version-date
 * series.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class SimpleVersionDateSeries implements VersionDateSeries {
  private final Instant _versionDate;

  private SimpleVersionDateSeries(Instant versionDate) {
    // Null is refused here, so every instance has a date.
    _versionDate = Objects.requireNonNull(versionDate, "versionDate must not be null");
  }

  private SimpleVersionDateSeries(SimpleVersionDateSeries versionDate) {
    // Shares the Instant, which is immutable.
    _versionDate = versionDate._versionDate;
  }

  @Override
  public boolean isAggregate() {
    return false;
  }

  @Override
  public List<Instant> getVersionDates() {
    // A new mutable list is built on each call, so changes made by the caller do not reach this
    // object.
    List<Instant> instantList = new ArrayList<>();
    instantList.add(_versionDate);
    return instantList;
  }

  static VersionDateSeries create(Instant instant) {
    return new SimpleVersionDateSeries(instant);
  }

  static VersionDateSeries copy(SimpleVersionDateSeries versionDate) {
    return new SimpleVersionDateSeries(versionDate);
  }
}
