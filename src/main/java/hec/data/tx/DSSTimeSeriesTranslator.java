/*
 * Moves time series between the TimeSeries model and the DSS record state held by the
 * HecTimeSeries superclass. A read first points that state at a record, either by pathname or by a
 * TimeSeriesIdentifier turned into pathname parts. readData then sets a wall-clock window, calls
 * read(), and re-reads in the record's own time zone when that zone differs. It checks the record
 * against any given identifier, converts the stored minute times to milliseconds and builds a
 * TimeSeries with vertical datum information added. A write checks the interval against the
 * pathname, and writeTx collapses the values to at most one per minute before it loads the arrays
 * into the superclass and calls write(true). Every call clears and reloads the same inherited
 * record state, so calls on one instance must not interleave.
 */
package hec.data.tx;

import com.google.common.flogger.FluentLogger;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.io.DataContainer;

import java.io.IOException;
import java.io.Serializable;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;

import mil.peldaren.usace.hec.data.timeseries.Quality;
import mil.peldaren.usace.hec.data.timeseries.TimeSeries;
import mil.peldaren.usace.hec.data.timeseries.TimeSeriesFactory;
import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetException;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Duration;
import mil.peldaren.usace.hec.metadata.DurationFactory;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.IntervalFactory;
import mil.peldaren.usace.hec.metadata.LocationID;
import mil.peldaren.usace.hec.metadata.Parameter;
import mil.peldaren.usace.hec.metadata.ParameterType;
import mil.peldaren.usace.hec.metadata.UnitUtil;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.Version;
import mil.peldaren.usace.hec.metadata.VerticalDatum;
import mil.peldaren.usace.hec.metadata.VerticalDatumContainer;
import mil.peldaren.usace.hec.metadata.VerticalDatumException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifierFactory;

/**
 * Everything the reads and writes work on is inherited from HecTimeSeries: the pathname parts, the
 * time window, data, times, flags, units, type, time zone and supplemental info. It is reset at
 * the start of each read and write.
 */
@SuppressWarnings({"RedundantThrows", "deprecation"})
public class DSSTimeSeriesTranslator extends HecTimeSeries implements Serializable {
    // Summaries are logged at fine level and per-value tracing at finer level. The finer calls are
    // wrapped in isEnabled checks so their string building is skipped when that level is off.
    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

    // The time series is located from the template's identifier, not from a pathname, and no
    // identifier is checked against the record.
    public final TimeSeries readAndChangeUnits(TimeSeriesTemplate template, TimeZone timeZone)
            throws DataSetException {
        // The cast to TimeZone is needed because a bare null would match both the TimeZone and the
        // String three-argument overloads.
        return readAndChangeUnits(template, timeZone, (TimeZone) null);
    }

    // setDescription builds the pathname parts from the template identifier, with an empty A part.
    // The record is then read over the template's window without passing the identifier, so the
    // result's identifier is rebuilt from the record by getTimeSeriesIdentifier. A missing record
    // surfaces as DSSTimeSeriesNoDataFoundException, not rewrapped as in the pathname overload.
    public final TimeSeries readAndChangeUnits(TimeSeriesTemplate template, TimeZone timeZone, TimeZone timeZoneOverride)
            throws DataSetException {

        TimeSeriesIdentifier description = template.getTimeSeriesIdentifier();
        this.setDescription(description);
        TimeSeries tx = null;

        tx = this.readData(template.getStartTime(), template.getEndTime(), timeZone, timeZoneOverride);

        // changeUnits runs only when the units read differ from what the template asks for.
        if (tx.needToChangeUnits(template.getUnits())) {
            tx.changeUnits(template.getUnits());
        }
        return tx;
    }

    public final TimeSeries readAndChangeUnits(TimeSeriesTemplate template, TimeZone timeZone, String pathname)
            throws DataSetException {
        return this.readAndChangeUnits(template, timeZone, null, pathname);
    }

    // The explicit pathname chooses the record, and readData compares the template identifier with
    // what that pathname and its DSS type describe. A mismatch ends in DataSetTimeSeriesException
    // before any values are converted.
    public final TimeSeries readAndChangeUnits(TimeSeriesTemplate template, TimeZone timeZone, TimeZone timeZoneOverride,
                                               String pathname) throws DataSetException {

        this.setPathname(pathname);
        TimeSeries tx = null;

        try {
            tx = this.readData(template, timeZone, timeZoneOverride);

            if (tx.needToChangeUnits(template.getUnits())) {
                tx.changeUnits(template.getUnits());
            }
            return tx;
        } catch (DSSTimeSeriesNoDataFoundException e) {
            throw new DataSetTxEmptyException("No data found for:\n"
                    + pathname
                    + "\nTime window: "
                    + template.getStartTimeString()
                    + ";  "
                    + template.getEndTimeString());
        }
    }

    // This overload reads a window given in epoch milliseconds with no identifier to check. The
    // result's identifier comes from the record and its units are left as stored.
    public final TimeSeries readTimeSeries(String pathname, long startTime, long endTime, TimeZone timeZone)
            throws DataSetException {
        this.setPathname(pathname);
        return this.readData(startTime, endTime, timeZone, null);
    }

    public final TimeSeries readTimeSeries(String pathname, long startTime, long endTime, TimeZone timeZone,
                                           TimeZone timeZoneOverride)
            throws DataSetException {
        this.setPathname(pathname);
        return this.readData(startTime, endTime, timeZone, timeZoneOverride);
    }

    // The given description is checked against the record and becomes the identifier of the
    // returned series.
    public final TimeSeries readTimeSeries(String pathname, TimeSeriesIdentifier description, long startTime,
                                           long endTime, TimeZone timeZone)
            throws DataSetException {
        this.setPathname(pathname);
        return this.readData(startTime, endTime, timeZone, null, description);
    }

    public final TimeSeries readTimeSeries(String pathname, TimeSeriesIdentifier description, long startTime,
                                           long endTime, TimeZone timeZone, TimeZone timeZoneOverride)
            throws DataSetException {
        this.setPathname(pathname);
        return this.readData(startTime, endTime, timeZone, timeZoneOverride, description);
    }

    // Nothing is written unless the series interval agrees with the pathname's E part. An E part
    // starting with "IR-" needs exactly the irregular interval. Any other E part needs the
    // interval minutes to equal interval() from the superclass. The DSS type is then derived in
    // writeTx.
    public final int write(TimeSeries dataSet, TimeZone timeZone, String pathname)
            throws DataSetIllegalArgumentException, DataSetTimeSeriesException, DSSTimeSeriesWriteException {
        this.setPathname(pathname);
        Interval interval = dataSet.getTimeSeriesIdentifier().getInterval();

        boolean intervalMatches;
        if (ePart().startsWith("IR-")) {
            intervalMatches = interval.equals(IntervalFactory.irregular());
        } else {
            // Only minutes are compared here, so two Interval objects with equal minutes but
            // different irregular flags both pass.
            intervalMatches = interval.getMinutes() == interval();
        }

        if (intervalMatches) {
            return this.writeTx(dataSet, timeZone, null);
        } else {
            throw new DataSetTimeSeriesException("Intervals not equal: "
                    + interval.getMinutes()
                    + " != "
                    + interval());
        }
    }

    // Like the overload above, except that the caller's dssType is written and whole Interval
    // objects are compared with equals instead of minutes.
    public final int write(TimeSeries dataSet, TimeZone timeZone, String pathname, String dssType)
            throws DataSetIllegalArgumentException, DataSetTimeSeriesException, DSSTimeSeriesWriteException {
        this.setPathname(pathname);
        Interval interval;
        String e = ePart();
        if (e.startsWith("IR-")) {
            interval = IntervalFactory.irregular();
        } else {
            // The interval implied by the E part is the fallback when no named interval matches
            // below.
            Interval defaultInterval = DSSTimeSeriesUtil.getIntervalFromDssInterval(e);
            boolean similarDescIsIrregular = dataSet.getTimeSeriesIdentifier()
                    .getInterval()
                    .isIrregular();

            // Among the intervals that share the default's name, the one whose irregular flag
            // matches the data set's interval is preferred. The default is used when none matches,
            // and equals at the next step then decides.
            interval = IntervalFactory.findAny(
                    IntervalFactory.equalsName(defaultInterval.getInterval())
                            .and(i -> i.isIrregular() == similarDescIsIrregular))
                    .orElse(defaultInterval);
        }

        if (dataSet.getTimeSeriesIdentifier().getInterval().equals(interval)) {
            return this.writeTx(dataSet, timeZone, dssType);
        } else {
            throw new DataSetTimeSeriesException("Intervals not equal: "
                    + dataSet.getTimeSeriesIdentifier().getInterval().toString()
                    + " != "
                    + interval.toString());
        }
    }

    /**
     * Writes the data set to the pathname specified in the DSSPathname.
     */
    public final int write(TimeSeries dataSet, TimeZone timeZone, DSSPathname writePathname)
            throws DataSetIllegalArgumentException, DataSetTimeSeriesException, DSSTimeSeriesWriteException {

        // The DSSPathname is reduced to its string, so the same interval check as the pathname
        // overload applies.
        return this.write(dataSet, timeZone, writePathname.pathname());
    }

    // The pathname comes from the series' own identifier, so there is no interval check. An
    // interval of zero minutes becomes an "IR-MONTH" E part in setDescription.
    public final int write(TimeSeries dataSet, TimeZone timeZone)
            throws DataSetTxEmptyException, DSSTimeSeriesWriteException {

        TimeSeriesIdentifier description = dataSet.getTimeSeriesIdentifier();
        this.setDescription(description);
        return this.writeTx(dataSet, timeZone, null);
    }

    // Builds an id for a fixed-offset zone from a raw offset in milliseconds, truncated to whole
    // minutes. For example, -18000000 gives 18000 seconds, then 5 hours and 0 minutes, which is
    // "GMT-05:00". A positive offset of 19800000 gives "GMT05:30", since a sign is written only
    // for negative offsets.
    private String getStandardId(int millisRawOffset) {
        int offset = millisRawOffset / 1000;
        offset = Math.abs(offset);
        int hours = offset / 3600;
        int remainder = offset % 3600;
        int minutes = remainder / 60;
        StringBuffer sb = new StringBuffer();
        String strHours = Integer.toString(hours);
        if (strHours.length() == 1) {
            strHours = "0" + strHours;
        }
        String strMinutes = Integer.toString(minutes);
        if (strMinutes.length() == 1) {
            strMinutes = "0" + strMinutes;
        }
        sb.append("GMT");
        if (millisRawOffset < 0) {
            sb.append("-");
        }
        sb.append(strHours).append(":").append(strMinutes);
        return sb.toString();
    }

    // Converts each millisecond time to a minute value and keeps one slot per minute. A value
    // whose minute is not later than the last kept one folds into the previous slot. Example with
    // no quality, minutes 10, 10, 10, 11 and values 1, 2, 3, 4: index 1 triggers a look-ahead over
    // indexes 0 to 2, the latest non-junk value 3 replaces slot 0, two values are counted as
    // discarded, and the loop resumes at index 3. The result is minutes [10, 11] with values [3,
    // 4].
    private int writeTx(TimeSeries dataSet, TimeZone timeZone, String dssType)
            throws DataSetTxEmptyException, DSSTimeSeriesWriteException {
        int status = 0;

        int numberValues = dataSet.getNumberValues();
        // An empty series is refused before the record state is touched.
        if (numberValues <= 0) {
            throw new DataSetTxEmptyException("No data given for: " + this.pathname());
        }
        double[] values = dataSet.getValues();
        double[] dssValues = new double[values.length];
        long[] milliTimes = dataSet.getTimes();
        int[] minTimes = new int[numberValues];
        int[] quality = new int[numberValues];

        HecTime temp = new HecTime();
        // Without quality, every flag written stays zero, because quality[m] is assigned only when
        // quality is present.
        Optional<Quality> qualityTx = dataSet.getQuality();
        if (!qualityTx.isPresent()) {
            for (int i = 0; i < numberValues; ++i) {
                quality[i] = 0;
            }
        }

        LOGGER.atFine()
                .log("DSSTimeSeries===> Prepping "
                        + numberValues
                        + " values for write to: "
                        + this.pathname());
        // m is the last filled output slot. It starts at -1, and the i > 0 test below makes index
        // 0 always open slot 0.
        int m = -1;  // Note: if ts has > minute data, the m value will not automatically equal the
        // i value in the for loop below.  This is because for those cases times and values
        // have to be skipped.
        int nextMinuteIndex;  // index of the next minute, i.e., first one that's not the
        // same as earliest minute; 0 while none has been found
        int valuesDiscarded = 0;
        int bestValuesIndex = 0;   // index of the value of the timestamp that has OK
        // quality or a non-null value
        Calendar cal = Calendar.getInstance();
        // For regular data in a zone that observes daylight saving, times are converted in a
        // SimpleTimeZone with the same raw offset and no daylight rules. Minute values therefore
        // never skip or repeat an hour at a transition. This fixed zone is also the one stored at
        // setTimeZone below.
        boolean regular = dataSet.getTimeSeriesIdentifier().getInterval().isRegular();
        if (regular && timeZone.useDaylightTime()) {
            int millisRawOffset = timeZone.getRawOffset();
            String id = this.getStandardId(millisRawOffset);
            timeZone = new SimpleTimeZone(millisRawOffset, id);
        }
        cal.setTimeZone(timeZone);
        for (int i = 0; i < numberValues; ++i) {
            cal.setTimeInMillis(milliTimes[i]);
            temp.set(cal);
            int tempVal = temp.value();
            nextMinuteIndex = 0;
            bestValuesIndex = i;
            if (LOGGER.atFiner().isEnabled()) {
                LOGGER.atFiner().log("DSSTimeSeries===> " + i + " " + values[i] + " " +
                        new Date(milliTimes[i]));
                LOGGER.atFiner().log("DSSTimeSeries===> " + i + "   tempVal=" + tempVal + "  minTimes[" + m + "]="
                        + (m >= 0 ? String.valueOf(minTimes[m]) : ""));
            }
            // This branch handles a time in the same minute as, or earlier than, the last kept
            // slot. The look-ahead starts at i - 1, so the value already kept competes with the
            // following ones until a later minute appears.
            if (i > 0 && tempVal <= minTimes[m]) {
                if (LOGGER.atFiner().isEnabled()) {
                    LOGGER.atFiner().log("DSSTimeSeries===>    Warning, more than one value for this minute, or out of order");
                    LOGGER.atFiner().log("DSSTimeSeries===>    Looking ahead to find a new minute:");
                }
                nextMinuteIndex = 0;
                bestValuesIndex = i - 1;
                int lastMinTime = minTimes[m];
                boolean bestQualityIsOK = false;
                if (qualityTx.isPresent()) {
                    if (qualityTx.get().isOkay(bestValuesIndex)) {
                        bestQualityIsOK = true;
                    }
                }
                // nextMinuteIndex equal to 0 means no later minute has been found yet. Selection
                // rules: a non-junk value always replaces a junk one. With quality, a later OK
                // value wins, and a later non-OK value wins only while nothing OK has been chosen.
                // Without quality, the latest non-junk value wins.
                for (int k = i - 1; k < numberValues && nextMinuteIndex == 0; ++k) {
                    cal.setTimeInMillis(milliTimes[k]);
                    temp.set(cal);
                    if (LOGGER.atFiner().isEnabled()) {
                        LOGGER.atFiner().log("DSSTimeSeries===>       k,dataSetT,dataSetV: " + k
                                + ", "
                                + new Date(milliTimes[k])
                                + ", "
                                + values[k]);
                        LOGGER.atFiner().log("DSSTimeSeries===>       temp.value()=" + temp.value()
                                + "  lastMinTime="
                                + lastMinTime);
                    }
                    // The first index with a later minute ends the look-ahead. Indexes i up to but
                    // not including k are counted as discarded.
                    if (temp.value() > lastMinTime) {
                        nextMinuteIndex = k;
                        valuesDiscarded += nextMinuteIndex - i;
                        if (LOGGER.atFiner().isEnabled()) {
                            LOGGER.atFiner().log("DSSTimeSeries===>          The minute changes at index "
                                    + k);
                        }
                    } else {
                        if (LOGGER.atFiner().isEnabled()) {
                            LOGGER.atFiner().log("DSSTimeSeries===>          Still the same minute at index "
                                    + k);
                        }
                        // Values equal to -3.4028234663852886E38 are the ones the comments here
                        // call junk. They are never chosen over the current best.
                        if (values[k] != -3.4028234663852886E38) {
                            if (LOGGER.atFiner().isEnabled()) {
                                LOGGER.atFiner().log("DSSTimeSeries===>          A potentially useful number at index "
                                        + k);
                            }
                            if (values[bestValuesIndex] == -3.4028234663852886E38) {
                                if (LOGGER.atFiner().isEnabled()) {
                                    LOGGER.atFiner().log("DSSTimeSeries===>          Replacing previous junk number with value from index "
                                            + k);
                                }
                                bestValuesIndex = k;
                            } else {
                                // here the old number is not junk, so there is some more judgement needed
                                // this includes the case the old number was the first number read
                                if (LOGGER.atFiner().isEnabled()) {
                                    LOGGER.atFiner().log("DSSTimeSeries===>          Previous best number is not junk");
                                }
                                if (qualityTx.isPresent()) {
                                    if (LOGGER.atFiner().isEnabled()) {
                                        LOGGER.atFiner().log("DSSTimeSeries===>          DataSet has quality, see if OK");
                                    }
                                    if (qualityTx.get().isOkay(k)) {
                                        if (LOGGER.atFiner().isEnabled()) {
                                            LOGGER.atFiner().log("DSSTimeSeries===>          This one has OK and newer, so use index "
                                                    + k
                                                    + " as best so far.");
                                        }
                                        bestValuesIndex = k;
                                        bestQualityIsOK = true;
                                    }
                                    if (bestValuesIndex != k) {
                                        // quality was not OK, so we need some way to decide whether to
                                        // use this one because it's valid or keep previous because
                                        // it has OK.
                                        if (LOGGER.atFiner().isEnabled()) {
                                            LOGGER.atFiner().log("DSSTimeSeries===>          Quality at index "
                                                    + k
                                                    + " is not OK");
                                        }
                                        if (bestQualityIsOK) {
                                            if (LOGGER.atFiner().isEnabled()) {
                                                LOGGER.atFiner().log("DSSTimeSeries===>          will keep index"
                                                        + " "
                                                        + bestValuesIndex
                                                        + " as best so far.");
                                            }
                                        } else {
                                            if (LOGGER.atFiner().isEnabled()) {
                                                LOGGER.atFiner().log("DSSTimeSeries===>          previous best value did not have OK quailty either, so use index "
                                                        + k
                                                        + " as best so far.");
                                            }
                                            bestValuesIndex = k;
                                        }
                                    }
                                } else {
                                    // the data has no quality, so we know the new number is good, but
                                    // we don't know more so will use the new number from the
                                    // later timestamp
                                    if (LOGGER.atFiner().isEnabled()) {
                                        LOGGER.atFiner().log("DSSTimeSeries===>          DataSet has no quality, set best value from number at index "
                                                + k);
                                    }
                                    bestValuesIndex = k;
                                }
                            }
                        }
                    }
                }
                // No later minute exists, so every value from i to the end belongs to this slot.
                // All of them are counted as discarded, and the loop ends after this slot.
                if (nextMinuteIndex == 0) {
                    nextMinuteIndex = numberValues;
                    valuesDiscarded += nextMinuteIndex - i;
                    if (LOGGER.atFiner().isEnabled()) {
                        LOGGER.atFiner().log("DSSTimeSeries===>          The data since index "
                                + i
                                + " is for same minute.");
                    }
                }
            }
            // A new slot is opened only when no collapse happened. A collapse overwrites slot m
            // with the chosen value and the minute of index i.
            if (nextMinuteIndex == 0) {
                ++m;
            }
            minTimes[m] = tempVal;
            dssValues[m] = values[bestValuesIndex];
            if (dssValues[m] == -3.4028234663852886E38) {
                dssValues[m] = -3.4028234663852886E38;
            }
            if (LOGGER.atFiner().isEnabled()) {
                LOGGER.atFiner().log("DSSTimeSeries===> at index " + m + " using " + dssValues[m]);
            }
            if (qualityTx.isPresent()) {
                // The flag comes from the same index as the value.
                quality[m] = qualityTx.get().getIntegerAt(bestValuesIndex);
            }
            if (nextMinuteIndex != 0) {
                if (LOGGER.atFiner().isEnabled()) {
                    LOGGER.atFiner().log("DSSTimeSeries===> ms= "
                            + m
                            + "  valuesDiscarded="
                            + valuesDiscarded
                            + " nextMinuteIndex="
                            + nextMinuteIndex
                            + "  i="
                            + i);
                }
                // The loop's ++i then lands exactly on nextMinuteIndex, the first value of the
                // next minute.
                nextMinuteIndex--;
                i = nextMinuteIndex;
            }
        }

        if (LOGGER.atFine().isEnabled()) {
            LOGGER.atFine().log("DSSTimeSeries===> array lengths= "
                    + (m + 1)
                    + "  valuesDiscarded="
                    + valuesDiscarded);
        }
        // When nothing was discarded, every index opened its own slot and m + 1 already equals
        // numberValues. Otherwise all three arrays are cut to the m + 1 filled slots so no stale
        // trailing entries are written.
        if (valuesDiscarded > 0) {
            int al = m + 1;
            double[] dssValuesClean = new double[al];
            System.arraycopy(dssValues, 0, dssValuesClean, 0, al);
            dssValues = dssValuesClean;
            int[] minTimesClean = new int[al];
            System.arraycopy(minTimes, 0, minTimesClean, 0, al);
            minTimes = minTimesClean;
            int[] qualityClean = new int[al];
            System.arraycopy(quality, 0, qualityClean, 0, al);
            quality = qualityClean;

        }

        // The previous record contents are cleared. The empty start and end HecTime values leave
        // the extent to come from the times array.
        this.clear();
        this.setTimeZone(timeZone);  // defined in super class
        this.setStartTime(new HecTime());
        this.setEndTime(new HecTime());
        this.setTimes(minTimes);
        this.setData(dssValues);
        this.setFlags(quality);
        this.setUnits(dataSet.getUnits().toString());
        // A caller-supplied DSS type overrides the one derived from the identifier.
        if (dssType != null) {
            this.setType(dssType);
        } else {
            this.setType(DSSTimeSeriesUtil.getDSSType(dataSet.getTimeSeriesIdentifier()));
        }

        // The vertical datum is merged into the supplemental info before write so it is stored
        // with the record. Any failure becomes a write exception without its cause.
        try {
            this.insertVerticalDatum(dataSet);
        } catch (Exception e) {
            throw new DSSTimeSeriesWriteException("Error during write when inserting Vertical Datum for: " + this.pathname());
        }

        // A negative status from the superclass write counts as failure. Zero or positive is
        // returned to the caller.
        status = this.write(true);
        if (status < 0) {
            throw new DSSTimeSeriesWriteException("Error during write for: "
                    + this.pathname()
                    + "");
        }

        // This exception comes after a successful write, so the collapsed data is already stored
        // even though the caller gets an exception instead of the status.
        if (valuesDiscarded > 0) {
            throw new DSSTimeSeriesWriteException("Warning, discarded "
                    + valuesDiscarded
                    + " values because the timestamps were within the same minute or out of order for: "
                    + this.pathname());
        }

        return status;
    }

    // Only series that implement VerticalDatum change anything. The supplemental info currently
    // held for this record is merged with the series' datum container, and the result replaces
    // _recordData.supplementalInfo.
    private void insertVerticalDatum(TimeSeries dataSetTx) throws VerticalDatumException, IOException {

        if (dataSetTx instanceof VerticalDatum) {
            VerticalDatumContainer vdc = ((VerticalDatum) dataSetTx).getVerticalDatumContainer();
            DataContainer dataContainer = new DataContainer();
            // This passes what's in DSS to dataContainer
            dataContainer.supplementalInfo = this.getSupplementalInfo();
            // will override any previous vertical datum info
            dataContainer.insertVerticalDatum(vdc);
            _recordData.supplementalInfo = dataContainer.supplementalInfo;
        }
    }

    //////////////////////////
    //////////////////////////
    /// Private Read Stuff ///
    //////////////////////////
    //////////////////////////
    private TimeSeries readData(long startTime, long endTime, TimeZone timeZone,
                                TimeZone timeZoneOverride)
            throws
            DataSetException {
        return this.readData(startTime, endTime, timeZone, timeZoneOverride, null);
    }

    // The template supplies the window and the identifier that the record is checked against.
    private TimeSeries readData(
            TimeSeriesTemplate template, TimeZone timeZone, TimeZone timeZoneOverride)
            throws DataSetException {

        return this.readData(template.getStartTime(),
                template.getEndTime(),
                timeZone,
                timeZoneOverride,
                template.getTimeSeriesIdentifier());

    }

    // Converts the window to wall-clock HecTime, reads it, and reads again in the record's own
    // zone when needed. It then validates the identifier, turns stored minute times into epoch
    // milliseconds and builds a regular or irregular TimeSeries.
    private TimeSeries readData(long startTime, long endTime, TimeZone tz, TimeZone tzOverride,
                                TimeSeriesIdentifier descriptionIn)
            throws DSSTimeSeriesNoDataFoundException, DSSTimeSeriesReadException, DataSetTimeSeriesException,
            UtcIntervalOffsetMismatchException, DataSetIllegalArgumentException, DataSetException {

        // Clearing first keeps data from an earlier read or write on this instance out of the
        // result.
        this.clear();
        this.setStartTime(new HecTime());
        this.setEndTime(new HecTime());

        // An override zone wins over tz, and the JVM default zone is used when both are null.
        TimeZone timeZone = tzOverride != null ? tzOverride : tz;
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        // without a description, the E part of the pathname tells whether the series is regular
        boolean regular = descriptionIn != null
                ? descriptionIn.getInterval().isRegular()
                : !this.ePart().startsWith("IR-");

        // The same fixed-offset substitution as in writeTx is made, but only without an override.
        // An explicit override is used exactly as given.
        if (tzOverride == null && regular && timeZone.useDaylightTime()) {
            int millisRawOffset = timeZone.getRawOffset();
            String id = this.getStandardId(millisRawOffset);
            timeZone = new SimpleTimeZone(millisRawOffset, id);
        }
        // startCal stays in use after the read as the calendar for turning stored minute values
        // back into milliseconds.
        Calendar startCal = Calendar.getInstance(timeZone);

        startCal.setTimeInMillis(startTime);
        Calendar endCal = Calendar.getInstance(timeZone);

        endCal.setTimeInMillis(endTime);
        HecTime stime = new HecTime();
        stime.set(startCal);
        this.setStartTime(stime);
        HecTime etime = new HecTime();
        etime.set(endCal);
        this.setEndTime(etime);

        //////////////////////////
        // try to read the data //
        //////////////////////////
        int status = this.read();
        // Status 0 and -2 mean no data, -1 continues with whatever was read, and any other
        // non-positive status is a read error.
        if (status <= 0) {
            switch (status) {
                case -2:
                case 0:
                    throw new DSSTimeSeriesNoDataFoundException(
                            "No data found for: "
                                    + this.pathname()
                                    + "\nTime window: "
                                    + this.startTime().toString()
                                    + ";  "
                                    + this.endTime().toString());
                case -1: // tolerated, continue with what was read
                    break;
                default:
                    throw new DSSTimeSeriesReadException("Error during read for: " + this.pathname());
            }
        }

        TimeZone dssTz = this.getTimeZone();
        // The window was expressed in a zone whose rules differ from the record's stored zone, so
        // it is re-expressed in the stored zone and read again. For example, a UTC window of 12:00
        // to 18:00 against a record stored at a fixed -5 hour offset becomes 07:00 to 13:00.
        if (dssTz != null && tzOverride == null && !dssTz.hasSameRules(timeZone)) {
            startCal.setTimeZone(dssTz);
            startCal.setTimeInMillis(startTime);
            endCal.setTimeZone(dssTz);
            endCal.setTimeInMillis(endTime);
            stime = new HecTime();
            stime.set(startCal);
            this.setStartTime(stime);
            etime = new HecTime();
            etime.set(endCal);
            this.setEndTime(etime);
            status = this.read();

            if (status <= 0) {
                switch (status) {
                    case -2:
                    case 0:
                        throw new DSSTimeSeriesNoDataFoundException(
                                "No data found for: "
                                        + this.pathname()
                                        + "\nTime window: "
                                        + this.startTime().toString()
                                        + ";  "
                                        + this.endTime().toString());
                    case -1: // tolerated, continue with what was read
                        break;
                    default:
                        throw new DSSTimeSeriesReadException("Error during read for: " + this.pathname());
                }
            }
        }
        TimeSeries dataSet = null;
        TimeSeriesIdentifier description = null;

        // A given description is compared with the default description implied by the pathname and
        // DSS type. The read fails only when the differences text is non-null, so a null result
        // lets the read go on despite the mismatch.
        if (descriptionIn == null) {
            description = this.getTimeSeriesIdentifier();
        } else {
            description = descriptionIn;

            TimeSeriesIdentifier dssTimeSeriesIdentifier =
                    DSSTimeSeriesUtil.getDefaultDescription(this.pathname(), this.type(), description);

            if (!dssTimeSeriesIdentifier.describesSameDataAs(description)) {
                StringBuilder sb = DSSTimeSeriesUtil.getDescriptionDifferences(dssTimeSeriesIdentifier,
                        this.pathname(),
                        this.type(),
                        descriptionIn);

                if (sb != null) {
                    sb.insert(0, "\nData read for pathname: "
                            + this.pathname()
                            + "\n   is not described by: "
                            + description);
                    throw new DataSetTimeSeriesException(sb.toString());
                }
            }
        }
        doubleArrayContainer data = new doubleArrayContainer();
        // flagsUsed greater than zero signals that the record carries quality flags. Otherwise the
        // result has no Quality object.
        int numberValues = this.getData(data);

        intArrayContainer timeOfData = new intArrayContainer();
        this.getTimes(timeOfData);
        intArrayContainer flags = new intArrayContainer();
        int flagsUsed = this.getFlags(flags);

        Units units = null;
        // An unrecognised unit string leaves units null, and that null goes into the template of
        // the built series.
        try {
            units = new Units(UnitUtil.getBestMatch(this.units()));
        } catch (DataSetIllegalArgumentException e) {
            // leave null units
        }

        HecTime temp = new HecTime();
        long[] milliTimes;
        double[] valueArray;
        Quality quality;
        // Here startCal is still in the override zone. Each stored minute value becomes a Date key
        // in a TreeMap, which orders the rows ascending. Two stored times that map to the same
        // instant keep only the row put last.
        if (tzOverride != null) {
            // then Java should do the time zone conversion with getTimeInMillis() for changing times
            NavigableMap<Date, TimeSeriesRow> overrideMap = new TreeMap<Date, TimeSeriesRow>();
            for (int i = 0; i < numberValues; ++i) {
                temp.set(timeOfData.array[i]);
                long milliTime = temp.getTimeInMillis(startCal);
                Date date = new Date(milliTime);
                TimeSeriesRow row = new TimeSeriesRow();
                row.setDateTime(date);
                double value;
                if ((value = data.array[i]) == -3.4028234663852886E38) {
                    value = -3.4028234663852886E38;
                }
                row.setValue(value);
                if (flagsUsed > 0) {
                    row.setQuality(flags.array[i]);
                }
                overrideMap.put(date, row);
            }
            int size = overrideMap.size();
            milliTimes = new long[size];
            valueArray = new double[size];
            if (flagsUsed > 0) {
                quality = new Quality(size);
            } else {
                quality = null;
            }
            int ii = 0;
            for (TimeSeriesRow row : overrideMap.values()) {
                milliTimes[ii] = row.getDateTime().getTime();
                valueArray[ii] = row.getValue();
                if (flagsUsed > 0) {
                    quality.setIntegerAt(row.getQuality(), ii);
                }
                ii++;
            }
        } else {
            // Stored times are interpreted in the record's own zone when it has one. Otherwise the
            // zone chosen before the first read is used.
            if (dssTz != null) {
                startCal.setTimeZone(dssTz);
            }
            milliTimes = new long[numberValues];
            if (flagsUsed > 0) {
                quality = new Quality(numberValues);
            } else {
                quality = null;
            }
            for (int i = 0; i < numberValues; ++i) {
                temp.set(timeOfData.array[i]);
                milliTimes[i] = temp.getTimeInMillis(startCal);
                if (data.array[i] == -3.4028234663852886E38) {
                    data.array[i] = -3.4028234663852886E38;
                }
                if (flagsUsed > 0) {
                    quality.setIntegerAt(flags.array[i], i);
                }
            }
            // The values array read from the record is used directly, without a copy.
            valueArray = data.array;
        }
        // Irregular series get every time. Regular series get only milliTimes[0] together with the
        // values.
        if (description.getInterval().isIrregular()) {
            dataSet =
                    TimeSeriesFactory.buildTimeSeries(new TimeSeriesTemplate(description, units), milliTimes,
                            valueArray, quality);
        } else {
            dataSet =
                    TimeSeriesFactory.buildTimeSeries(new TimeSeriesTemplate(description, units), milliTimes[0],
                            valueArray, quality);
        }

        try {
            // Vertical datum errors are rethrown as read exceptions without their cause.
            dataSet = this.expandVerticalDatum(dataSet);
        } catch (VerticalDatumException | IOException e) {
            throw new DSSTimeSeriesReadException("Error when expanding vertical datum for: " + this.pathname());
        }
        return dataSet;
    }

    // The supplemental info of the record just read is searched for a vertical datum. The series
    // is rebuilt with it when one is found and is otherwise returned unchanged.
    private TimeSeries expandVerticalDatum(TimeSeries dataSetTx) throws VerticalDatumException, IOException {

        DataContainer dataContainer = new DataContainer();
        // This passes what's in DSS to dataContainer
        dataContainer.supplementalInfo = this.getSupplementalInfo();
        VerticalDatumContainer vdc = dataContainer.extractVerticalDatum();
        if (vdc != null) {
            dataSetTx = TimeSeriesFactory.buildTimeSeries(dataSetTx, vdc);
        }
        return dataSetTx;
    }

    // Turns an identifier into pathname parts. The C part is "parameter--type" and gains
    // "-duration" when the type is not Inst and the interval and duration minutes differ. For
    // example, parameter P, type T and duration D give "P--T-D". The D part, the time window, is
    // not set here.
    public final void setDescription(TimeSeriesIdentifier description) {
        this.setAPart("");
        this.setBPart(description.getLocationId().toString());
        this.setCPart(description.getParameter().getParameter()
                + "--"
                + description.getParameterType().toString());
        if (!description.getParameterType().toString().equalsIgnoreCase("Inst")
                && (description.getInterval().getMinutes() != description.getDuration().getMinutes())) {
            this.setCPart(description.getParameter().getParameter()
                    + "--"
                    + description.getParameterType().toString()
                    + "-"
                    + description.getDuration().toString());
        }
        this.setFPart(description.getVersion().toString());

        // Zero interval minutes mean irregular and always map to the "IR-MONTH" E part. Any other
        // value is passed to setInterval as minutes.
        int interval = description.getInterval().getMinutes();
        if (interval == 0) {
            this.setEPart("IR-MONTH");
        } else {
            this.setInterval(interval);
        }
    }

    // Rebuilds an identifier from the current pathname parts, DSS type and time zone, as the
    // reverse of setDescription. Unknown intervals or durations throw
    // DataSetIllegalArgumentException.
    public final TimeSeriesIdentifier getTimeSeriesIdentifier() throws DataSetIllegalArgumentException {

        ZoneId zoneId = null;
        if (this.getTimeZone() != null) {
            zoneId = this.getTimeZone().toZoneId();
        }
        LocationID location = new LocationID(this.bPart(), zoneId);

        Parameter parameter = new Parameter(this.cPart());
        String param = parameter.getParameter();
        int index = -1;
        // Only text before "--" forms the parameter. An index of 0 does not count, so a C part
        // starting with "--" is used whole.
        if ((index = param.indexOf("--")) > 0) {
            parameter = new Parameter(param.substring(0, index));
        }

        Interval interval;
        if (this.ePart().startsWith("IR-")) {
            interval = IntervalFactory.irregular();
        } else {
            // Any E part not starting with "IR-" is looked up through IntervalFactory. If no
            // interval matches, an exception is thrown naming interval().
            interval = IntervalFactory.findAny(
                    IntervalFactory.equalsMinutes(interval())
                            .and(i -> i.isRegular() && !this.ePart().startsWith("~")) // ~ signifies treat as irregular
                            .or(i -> i.isIrregular() && this.ePart().startsWith("~") && i.getMinutes() == interval()))
                    .orElseThrow(() -> new DataSetIllegalArgumentException("Unknown interval minutes: " + this.interval()));
        }
        Version version = new Version(this.fPart());

        String dssType = this.type();
        // The DSS type is first mapped by DSSTimeSeriesUtil, and ParameterType.from is the
        // fallback when that gives null.
        ParameterType parameterType = DSSTimeSeriesUtil.getParameterType(dssType);
        if (parameterType == null) {
            parameterType = ParameterType.from(dssType);
        }

        String tmp = null;
        // the C-part and the DSS type may contain duration.  if it's in the C-part, it's
        // clearly the one we want.  Otherwise, assume it's the DSS Type.
        if ((index = param.indexOf("--")) > 0) {
            // strip off the parameter
            param = param.substring(index + 2);
            // look for the -duration
            if ((index = param.indexOf("-")) > 0) {
                // For a C part "P--T-D", the text after "--" is "T-D", and the text after its
                // first "-" gives the duration name "D".
                tmp = param.substring(index + 1);
            }
        }
        String durationStr = tmp;
        Duration duration;
        if (durationStr != null) {
            // A named duration must be an end-of-period one with that name, or the read fails.
            duration = DurationFactory.findAny(
                    DurationFactory.equalsName(durationStr)
                            .and(DurationFactory.isEOP()))
                    .orElseThrow(() -> new DataSetIllegalArgumentException("Unknown duration: " + durationStr));
        } else if (dssType.startsWith("PER")) {
            // period types take their duration from the interval
            duration = DurationFactory.findAny(
                    DurationFactory.equalsMinutes(interval())
                            .and(DurationFactory.isEOP()))
                    .orElseThrow(() -> new DataSetIllegalArgumentException(
                            "Unknown duration minutes: " + this.interval()));
        } else {
            // Types not starting with "PER" that have no duration in the C part get no duration.
            duration = DurationFactory.noDuration();
        }

        return TimeSeriesIdentifierFactory.from(location, parameter, parameterType, interval, duration, version);
    }

    // Holds one converted row for the override branch of readData, stored as a TreeMap value keyed
    // by its own Date. quality stays 0 when the record has no flags.
    private static class TimeSeriesRow {
        private Date dateTime;
        private double value;
        private int quality;

        public Date getDateTime() {
            return this.dateTime;
        }

        public void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }

        public double getValue() {
            return this.value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public int getQuality() {
            return this.quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }
    }
}
