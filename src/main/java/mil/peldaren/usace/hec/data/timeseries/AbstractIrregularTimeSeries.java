/*
 * Stores an irregular time series as a sorted array of epoch-millisecond times, with the values
 * and quality held by AbstractTimeSeries. The constructor and removeRejectedAndMissingValues both
 * go through set, which checks lengths, the time window and time order. set then drops values
 * equal to -Float.MAX_VALUE unless their quality marks them screened and missing, and passes the
 * kept arrays to setInternal. setInternal stores them, marks the statistics out of date and,
 * unless rejected and missing values are preserved, replaces the values and quality with their
 * flag-applied forms. The start and end times are read straight from the first and last stored
 * times.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.logging.Logger;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;

/** Abstract class for irregular ITimeSeries implementations.
 */

abstract class AbstractIrregularTimeSeries extends AbstractTimeSeries {
    
  private static final Logger LOGGER = Logger.getLogger(AbstractIrregularTimeSeries.class.getName());

  /**
   * Starts empty, and is replaced by set or by the constructor when the builder has no times.
   */
  private long[] _times = {};
    
  AbstractIrregularTimeSeries(TimeSeriesBuilder builder)
      throws DataSetIllegalArgumentException, IntervalOffsetMismatchException, DataSetTimeSeriesException {
    super(builder);
    // When there are no times, set is skipped: no validation runs and no unit change is applied.
    if (builder.times().length > 0) {
        long startTimeWindow = builder.startTime().toEpochMilli();
        long endTimeWindow = builder.endTime().toEpochMilli();
        // Long.MIN_VALUE in either bound means no window was given, so the first and last times
        // are used. Example: times [100, 200, 300] with no start give the window 100..300.
        if (startTimeWindow == Long.MIN_VALUE || endTimeWindow == Long.MIN_VALUE) {
            startTimeWindow = builder.times()[0];
            endTimeWindow = builder.times()[builder.times().length - 1];
        }
        set(builder.times(), builder.values(), builder.quality(), startTimeWindow, endTimeWindow);
        if (needToChangeUnits(builder.units())) {
            changeUnits(builder.units());
        }
    } else {
        _times = builder.times();
    }
  }

  @Override
  public final ZonedDateTime getStartTime() {
      // Falls back to UTC when the identifier carries no interval zone; an empty series reports
      // UNDEFINED_INSTANT in that zone.
      ZoneId zoneId = getTimeSeriesIdentifier().getIntervalZoneId().orElse(NumericalConstants.UTC_ZONEID);

      if (_times.length > 0)
          return ZonedDateTime.ofInstant(Instant.ofEpochMilli(_times[0]), zoneId);
      else
          return ZonedDateTime.ofInstant(NumericalConstants.UNDEFINED_INSTANT, zoneId);
  }

  @Override
  public final ZonedDateTime getEndTime() {
      ZoneId zoneId = getTimeSeriesIdentifier().getIntervalZoneId().orElse(NumericalConstants.UTC_ZONEID);
      if (_times.length > 0)
          return ZonedDateTime.ofInstant(Instant.ofEpochMilli(_times[_times.length - 1]), zoneId);
      else
          return ZonedDateTime.ofInstant(NumericalConstants.UNDEFINED_INSTANT, zoneId);
  }

  @Override
  void set(long[] times, double[] values, Quality quality, long startTimeWindow, long endTimeWindow)
          throws DataSetTimeSeriesIllegalArgumentException, IntervalOffsetMismatchException, DataSetIllegalArgumentException {          
      // The formatter is used only to build the error messages below.
      SimpleDateFormat sdf = NumericalConstants.sdfFULL();

      if (times.length != values.length) {
          throw new DataSetTimeSeriesIllegalArgumentException("Lengths of times and values not consistent: " + times.length + " != " + values.length);
      }

      if (quality != null && quality.getSize() != times.length) {
          throw new DataSetTimeSeriesIllegalArgumentException("Lengths of times and quality not consistent: " + times.length + " != " + quality.getSize());
      }

      if (startTimeWindow > endTimeWindow) {
          throw new DataSetTimeSeriesIllegalArgumentException("\nStart after end in Time window:\n Time Window: " 
              + sdf.format(new Date(startTimeWindow)) + " " + sdf.format(new Date(endTimeWindow)));
      }

      // check times inside window
      // but first and last may lie outside, so check the second and second-to-last
      if (times.length > 2 
             && (times[1] < startTimeWindow 
                 || times[times.length - 2] > endTimeWindow)) {
          // Example: window 100..300 and times [50, 150, 250, 400] pass, because 150 >= 100 and
          // 250 <= 300, even though 50 and 400 lie outside the window.
          throw new DataSetTimeSeriesIllegalArgumentException("\nTimes are outside of time window:\n First/Last Times: " + 
              sdf.format(new Date(times[0])) + " " + sdf.format(new Date(times[times.length - 1])) + "\n"
              + "      Time Window: " + sdf.format(new Date(startTimeWindow)) + " " + sdf.format(new Date(endTimeWindow)));
      }

      // Requires strictly increasing times; this is the ordering that getStartTime and getEndTime
      // rely on for their first and last elements.
      for (int i = 1; i < times.length; i++) {
          if (times[i - 1] > times[i]) {
              throw new DataSetTimeSeriesIllegalArgumentException("Times not increasing");
          }

          if (times[i - 1] == times[i]) {
              throw new DataSetTimeSeriesIllegalArgumentException("Times not unique");
          }
      }

      // keep values that are not the missing marker, or are flagged as screened and missing
      int countValues = 0;
      // A first pass counts the kept entries so the new arrays can be sized exactly. Example:
      // values [1, -Float.MAX_VALUE, 3] with no quality keep 2 entries, the times at indexes 0 and
      // 2.
      for (int i = 0; i < values.length; i++) {
          if (values[i] != -Float.MAX_VALUE
                 || (quality != null && quality.isScreened(i) && quality.isMissing(i))) {
              countValues++;
          }
      }

      long[] setTimes = new long[countValues];
      double[] setValues = new double[countValues];
      Quality setQuality = null;
      if (quality != null) {
          setQuality = new Quality(countValues);
      }
      int keptIndex = 0;
      for (int i = 0; i < values.length; i++) {
          if (values[i] != -Float.MAX_VALUE
                 || (quality != null && quality.isScreened(i) && quality.isMissing(i))) {
              setTimes[keptIndex] = times[i];
              setValues[keptIndex] = values[i];
              if (quality != null) {
                  // The quality value keeps its original integer and moves to the compacted index,
                  // staying aligned with its time and value.
                  setQuality.setIntegerAt(quality.getIntegerAt(i), keptIndex);
              }
              keptIndex++;
          }
      }

      setInternal(setTimes, setValues, setQuality);        
  }

  @Override
  void setInternal(long[] times, double[] values, Quality quality) throws DataSetTimeSeriesIllegalArgumentException {

      // The arrays are stored without copying, and the statistics are marked out of date so they
      // are recomputed for the new data.
      _times = times;
      setValues(values);
      setQuality(quality);
      getTimeSeriesStatistics().setOutOfDate();

      // This step runs after the new values and quality have been stored.
      if (!getPreserveRejectedAndMissingValues()) {
          setValues(getValuesWithQualityFlagsApplied());
          setQuality(getQualityClearedForValuesWithQualityFlagsApplied());    
      }
  }

  @Override
  public long[] getTimes() {
      // Returns the stored array itself, so changes made by a caller change the series.
      return _times;
  }

  @Override
  public void fillTails(TimeSeriesTemplate template) throws DataSetTimeSeriesException, DataSetIllegalArgumentException {
  }

  @Override
  public void removeRejectedAndMissingValues(boolean preserveRejectedAndMissingValues) throws DataSetTimeSeriesException, DataSetIllegalArgumentException, IntervalOffsetMismatchException {
      boolean preserve = getPreserveRejectedAndMissingValues();
      if (preserve == preserveRejectedAndMissingValues) {
          return;
      }
      // Removed values cannot be brought back, so switching from not preserving to preserving
      // fails. Switching from preserving to not preserving clears the flag and runs set again on
      // the current data.
      if (!preserve && preserveRejectedAndMissingValues) {
          throw new DataSetTimeSeriesException("\nCannot preserve rejected and missing values, because they have been removed previously");
      }

      // must clear the preserve flag before calling set, so the quality flags get applied
      setPreserveRejectedAndMissingValues(false);
      set(getTimes(), getValues(), getQuality().orElse(null));
  }

}
