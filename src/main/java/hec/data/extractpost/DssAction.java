/*
 * Parses and holds one extract-or-post request that arrives as a message body of
 * semicolon-separated key=value tokens, and can write itself back in that form. The Msg
 * constructor splits the body and sends each recognized key to its setter. On the first bad value,
 * or when start is not before end, it clears _set and stores a _fatalError string, so callers
 * check isSet or fatalErrorOccurred before using the action. Times are kept as raw strings and
 * turned into epoch values only on request, using the override zone when present and otherwise the
 * message zone; the standard variants use that zone's raw offset with no daylight rules. Server
 * locations are kept as URLs and resolved lazily through Naming.lookup, with the remote object
 * cached in the same field setDssServer or setFileServer can fill.
 */
package hec.data.extractpost;

import com.google.common.flogger.FluentLogger;

import hec.lang.Const;
import hec.lang.Transaction;
import hec.msgsystem.Msg;
import hec.rmi.Naming;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import rma.util.RMAIO;
import rma.util.Timer;

public final class DssAction implements Serializable, Transaction {

    /**
     * A fixed serialVersionUID keeps the serialized form's identity stable across recompiles of
     * this class.
     */
    private static final long serialVersionUID = -6850000963810531601L;

    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

    /**
     * Separates key=value tokens both in incoming bodies and in toString output; keys are matched
     * case-insensitively when parsing.
     */
    private static final String DELIM = ";";
    private static final String KEY_FUNCTION = "Function";
    public static final String FUNCTION_EXTRACT = "ExtractToDss";
    public static final String FUNCTION_POST = "PostToOracle";
    private static final String KEY_REQUEST = "RequestType";
    private static final String REQUEST_DO_FUNCTION = "DoFunction";
    private static final String REQUEST_CONFIRMATION = "Confirmation";
    private static final String KEY_START_TIME_STANDARD = "StartTimeStandard";
    private static final String KEY_START_TIME = "StartTime";
    private static final String KEY_END_TIME_STANDARD = "EndTimeStandard";
    private static final String KEY_END_TIME = "EndTime";
    private static final String KEY_TZ = "TZ";
    private static final String KEY_TZ_OVERRIDE = "TZOverride";
    private static final String KEY_EXTRACT_DSS_FILE = "DestinationDss";
    private static final String KEY_POST_DSS_FILE = "SourceDss";
    private static final String KEY_LIST_FILE = "ListFile";
    private static final String KEY_RULE = "ReplaceRule";

    /**
     * Zone from the TZ key: local time strings are read in it, and standard time strings in its
     * raw offset.
     */
    private TimeZone _timeZone = null;
    /**
     * At most one of _startTime and _startTimeStandard is non-null, because each setter nulls the
     * other; the same holds for the end pair.
     */
    private String _startTime = null;
    private String _endTime = null;
    private String _startTimeStandard = null;
    private String _endTimeStandard = null;
    /**
     * Path as taken from the URL with the unparsed flag; toString writes this form, while
     * getDssFilePath returns the parsed one.
     */
    private String _unparsedDssFilePath;
    /**
     * getDssServer returns _dssServerRemote when set, otherwise this URL; the file server fields
     * below follow the same rule.
     */
    private String _dssServerUrl = null;
    private Serializable _dssServerRemote = null;
    private String _parsedDssFilePath = null;
    private String _fileServerUrl = null;
    private Serializable _fileServerRemote = null;
    private String _unparsedListFilePath = null;
    private String _parsedListFilePath = null;
    private ListFileModel _listModel = null;
    /**
     * Starts true and is only ever cleared, by a failed setter or by the time check in the parsing
     * constructor.
     */
    private boolean _set = true;
    private String _request = null;
    private String _function = null;
    /**
     * Stays 0 when no ReplaceRule key is parsed and no setRule call is made.
     */
    private int _rule;
    private boolean _overrideProtection = false;
    private Msg _msg;
    private String _body = null;
    private ListStatisticsModel _statisticsModel = null;
    /**
     * Non-null marks failure; it also serves as the Transaction return value through
     * setReturnValue and getReturnValue.
     */
    private Serializable _fatalError = null;
    private Timer _timer = null;
    private boolean _processed;
    private String _processedBy;
    /**
     * When set, takes precedence over _timeZone in getStartTime and getEndTime.
     */
    private TimeZone _timeZoneOverride;

    /**
     * Builds an outgoing action with an empty body; nothing is parsed, so _set stays true until
     * fields are set by hand.
     */
    public DssAction(String to, String from) {
        _msg = new Msg(to, from, "", 5);
    }

    public DssAction(Msg dssMsg) {
        _msg = dssMsg;
        _body = dssMsg.getBody();
        // StringTokenizer skips empty tokens, so a body like "a;;b" counts as two tokens, not
        // three.
        StringTokenizer st = new StringTokenizer(_body, DELIM);
        int tc = st.countTokens();
        // Needs at least seven tokens, but does not require any particular keys; unknown keys are
        // ignored. A six-token body fails with "Only 6 tokens".
        if (tc >= 7) {
            while (st.hasMoreTokens()) {
                String line = st.nextToken();

                // The type is matched against the keys below, and the param is handed to the
                // matching setter.
                String type = RMAIO.getType(line, "=");
                String param = RMAIO.getParam(line, "=");

                // Each failing setter breaks out of the loop, so later tokens are never applied
                // and only the first error is kept.
                if (type.equalsIgnoreCase(KEY_REQUEST)) {
                    boolean tf = setRequest(param);
                    if (!tf) {
                        _set = false;
                        _fatalError =
                                "Invalid Request: "
                                        + param;
                        break;
                    }
                } else if (type.equalsIgnoreCase(KEY_START_TIME)) {
                    boolean tf = setStartTime(param);
                    if (!tf) {
                        _set = false;
                        _fatalError =
                                "Invalid Local Start Time: "
                                        + param;
                        break;
                    }
                } else if (type.equalsIgnoreCase(KEY_START_TIME_STANDARD)) {
                    boolean tf = setStartTimeStandard(param);
                    if (!tf) {
                        _set = false;
                        _fatalError =
                                "Invalid Standard Start Time: "
                                        + param;
                        break;
                    }
                } else if (type.equalsIgnoreCase(KEY_END_TIME)) {
                    boolean tf = setEndTime(param);
                    if (!tf) {
                        _set = false;
                        _fatalError =
                                "Invalid Local End Time: "
                                        + param;
                        break;
                    }
                } else if (type.equalsIgnoreCase(KEY_END_TIME_STANDARD)) {
                    boolean tf = setEndTimeStandard(param);
                    if (!tf) {
                        _set = false;
                        _fatalError =
                                "Invalid Standard End Time: "
                                        + param;
                        break;
                    }
                } else if (type.equalsIgnoreCase(KEY_TZ)) {
                    setTimeZone(param);
                } else if (type.equalsIgnoreCase(KEY_TZ_OVERRIDE)) {
                    setTimeZoneOverride(param);
                } else if (type.equalsIgnoreCase(KEY_EXTRACT_DSS_FILE)) {
                    setDssUrl(param);
                } else if (type.equalsIgnoreCase(KEY_POST_DSS_FILE)) {
                    setDssUrl(param);
                } else if (type.equalsIgnoreCase(KEY_LIST_FILE)) {
                    setFileUrl(param);
                } else if (type.equalsIgnoreCase(KEY_FUNCTION)) {
                    boolean tf = setFunction(param);
                    if (!tf) {
                        _set = false;
                        _fatalError =
                                "Invalid Function: "
                                        + param;
                        break;
                    }
                } else if (type.equalsIgnoreCase(KEY_RULE)) {
                    boolean tf = setRule(param);
                    if (!tf) {
                        _set = false;
                        _fatalError =
                                "Invalid Storage Option: "
                                        + param;
                        break;
                    }
                }
            }

            // Conversion happens after the loop, so the TZ token may come before or after the time
            // tokens. A missing time yields Long.MIN_VALUE: a missing start with an end set
            // passes, while a missing end or two missing times fails the check.
            long starttime = getStartTime();
            long endtime = getEndTime();
            // Testing _set first keeps an earlier setter's error message from being overwritten.
            if (_set && starttime >= endtime) {
                _fatalError = "Start time must be before End time.";
                _set = false;
            }
        } else {
            _set = false;
            _fatalError =
                    "DssAction: Only "
                            + tc
                            + " tokens. Should have 7 tokens delimited by '"
                            + DELIM
                            + "'.";

        }
        // Bad content is only logged and recorded; the constructor does not throw for it.
        if (!_set) {
            LOGGER.atSevere().log(_fatalError.toString());
        }
    }

    @Override
    public String toString() {
        // The first line is "to;from;source", with a single space standing in for any null part.
        // The second line holds key=value pairs, each ending with DELIM.
        StringBuilder sb = new StringBuilder();

        String to = getTo();
        String from = getFrom();
        String source = getSource();
        if (to != null) {
            sb.append(to);
        } else {
            sb.append(" ");
        }
        sb.append(DELIM);

        if (from != null) {
            sb.append(from);
        } else {
            sb.append(" ");
        }
        sb.append(DELIM);

        if (source != null) {
            sb.append(source);
        } else {
            sb.append(" ");
        }
        sb.append("\n");

        if (_request != null) {
            sb.append(KEY_REQUEST);
            sb.append("=");
            sb.append(_request);
            sb.append(DELIM);
        }

        // The local form wins when both could appear; in practice the setters allow only one.
        if (_startTime != null) {
            sb.append(KEY_START_TIME);
            sb.append("=");
            sb.append(_startTime);
            sb.append(DELIM);
        } else if (_startTimeStandard != null) {
            sb.append(KEY_START_TIME_STANDARD);
            sb.append("=");
            sb.append(_startTimeStandard);
            sb.append(DELIM);
        }

        if (_endTime != null) {
            sb.append(KEY_END_TIME);
            sb.append("=");
            sb.append(_endTime);
            sb.append(DELIM);
        } else if (_endTimeStandard != null) {
            sb.append(KEY_END_TIME_STANDARD);
            sb.append("=");
            sb.append(_endTimeStandard);
            sb.append(DELIM);
        }

        if (_timeZone != null) {
            String tzStr = _timeZone.getID();
            sb.append(KEY_TZ);
            sb.append("=");
            sb.append(tzStr);
            sb.append(DELIM);
        }

        // The DSS URL is rebuilt from the host of the stored server URL plus the unparsed path, so
        // the path is written as received rather than in parsed form.
        if (_function != null && _dssServerUrl != null && _unparsedDssFilePath != null) {
            String dssServer = RMAIO.getHostFromUrl(_dssServerUrl, false);
            String dssFile = _unparsedDssFilePath;
            String dssUrl = dssServer + "/" + dssFile;

            if (_function.equals(FUNCTION_EXTRACT)) {
                sb.append(KEY_EXTRACT_DSS_FILE);
                sb.append("=");
                sb.append(dssUrl);
                sb.append(DELIM);
            } else if (_function.equals(FUNCTION_POST)) {
                sb.append(KEY_POST_DSS_FILE);
                sb.append("=");
                sb.append(dssUrl);
                sb.append(DELIM);
            }
        }

        if (_fileServerUrl != null && _unparsedListFilePath != null) {
            String fileServer = RMAIO.getHostFromUrl(_fileServerUrl, false);
            String listFile = _unparsedListFilePath;
            String fileUrl = fileServer + "/" + listFile;
            sb.append(KEY_LIST_FILE);
            sb.append("=");
            sb.append(fileUrl);
            sb.append(DELIM);
        }

        if (_function != null) {
            sb.append(KEY_FUNCTION);
            sb.append("=");
            sb.append(_function);
            sb.append(DELIM);
        }

        // Const.getRule turns the number back into text, and a null result leaves the key out.
        // Override protection is not written as a separate key.
        String ruleString = Const.getRule(_rule);
        if (ruleString != null) {
            sb.append(KEY_RULE);
            sb.append("=");
            sb.append(ruleString);
            sb.append(DELIM);
        }
        sb.append("\n");

        return sb.toString();
    }

    public boolean isSet() {
        return _set;
    }

    /**
     * Stores the canonical constant rather than the input, so "dofunction" becomes "DoFunction".
     * On an unknown value it returns false and keeps the previous value.
     */
    public boolean setRequest(String s) {
        if (s.equalsIgnoreCase(REQUEST_DO_FUNCTION)) {
            _request = REQUEST_DO_FUNCTION;
        } else if (s.equalsIgnoreCase(REQUEST_CONFIRMATION)) {
            _request = REQUEST_CONFIRMATION;
        } else return false;
        return true;
    }

    /**
     * Same normalization as setRequest; isExtract and isPost rely on _function holding exactly one
     * of the constants.
     */
    public boolean setFunction(String s) {
        if (s.equalsIgnoreCase(FUNCTION_EXTRACT)) {
            _function = FUNCTION_EXTRACT;
        } else if (s.equalsIgnoreCase(FUNCTION_POST)) {
            _function = FUNCTION_POST;
        } else return false;
        return true;
    }

    /**
     * Only checks that the string parses, with Long.MIN_VALUE meaning failure. The zone is applied
     * later, in getStartTime.
     */
    public boolean setStartTime(String startTime) {
        long starttime = RMAIO.parseDate(startTime);
        if (starttime == Long.MIN_VALUE) return false;
        _startTime = startTime;
        _startTimeStandard = null;
        return true;
    }

    public boolean setStartTimeStandard(String startTimeStandard) {
        long starttime = RMAIO.parseDate(startTimeStandard);
        if (starttime == Long.MIN_VALUE) return false;
        _startTime = null;
        _startTimeStandard = startTimeStandard;
        return true;
    }

    public boolean setEndTime(String endTime) {
        long endtime = RMAIO.parseDate(endTime);
        if (endtime == Long.MIN_VALUE) {
            return false;
        }
        _endTime = endTime;
        _endTimeStandard = null;
        return true;
    }

    public boolean setEndTimeStandard(String endTimeStandard) {
        long endtime = RMAIO.parseDate(endTimeStandard);
        if (endtime == Long.MIN_VALUE) {
            return false;
        }
        _endTime = null;
        _endTimeStandard = endTimeStandard;
        return true;
    }

    private void setTimeZone(String s) {
        _timeZone = TimeZone.getTimeZone(s);
    }

    public void setTimeZone(TimeZone tz) {
        _timeZone = tz;
    }

    private void setTimeZoneOverride(String s) {
        _timeZoneOverride = TimeZone.getTimeZone(s);
    }

    public void setTimeZoneOverride(TimeZone tz) {
        _timeZoneOverride = tz;
    }

    public TimeZone getTimeZoneOverride() {
        return _timeZoneOverride;
    }

    /**
     * A SimpleTimeZone built from a raw offset and ID has no daylight rules, so standard times
     * convert with one fixed offset all year.
     */
    public TimeZone getStandardTimeZoneOverride() {
        TimeZone tz = null;

        if (_timeZoneOverride != null) {
            tz = new SimpleTimeZone(_timeZoneOverride.getRawOffset(), _timeZoneOverride.getID());
        }
        return tz;

    }

    /**
     * Integer.MIN_VALUE from Const.getRuleNumber means the text is not recognized. The protection
     * flag is derived from the same string.
     */
    public boolean setRule(String s) {
        int rule = Const.getRuleNumber(s);
        if (rule == Integer.MIN_VALUE) {
            return false;
        }
        _rule = rule;
        _overrideProtection = Const.getOverrideProtection(s);
        return true;
    }

    public void setOverrideProtection(boolean tf) {
        _overrideProtection = tf;
    }

    /**
     * Unlike the String overload, this leaves _overrideProtection unchanged.
     */
    public void setRule(int num) {
        _rule = num;
    }

    public void setTimer(Timer timer) {
        _timer = timer;
    }

    public Timer getTimer() {
        return _timer;
    }

    public String getBody() {
        return _body;
    }

    /**
     * Precedence is the local string over the standard string, and the override zone over
     * _timeZone. Returns Long.MIN_VALUE when neither string is set.
     */
    public long getStartTime() {
        if (_startTime != null) {
            TimeZone tz =
                    getTimeZoneOverride() != null
                            ? getTimeZoneOverride()
                            : getLocalTimeZoneObject();
            return RMAIO.parseDate(_startTime, tz);
        } else if (_startTimeStandard != null) {
            TimeZone tz =
                    getTimeZoneOverride() != null
                            ? getStandardTimeZoneOverride()
                            : getStandardTimeZoneObject();
            return RMAIO.parseDate(_startTimeStandard, tz);
        } else return Long.MIN_VALUE;
    }

    /**
     * Mirrors getStartTime for the end pair, including the Long.MIN_VALUE result when no end time
     * is set.
     */
    public long getEndTime() {
        if (_endTime != null) {
            TimeZone tz =
                    getTimeZoneOverride() != null
                            ? getTimeZoneOverride()
                            : getLocalTimeZoneObject();
            return RMAIO.parseDate(_endTime, tz);
        } else if (_endTimeStandard != null) {
            TimeZone tz =
                    getTimeZoneOverride() != null
                            ? getStandardTimeZoneOverride()
                            : getStandardTimeZoneObject();
            return RMAIO.parseDate(_endTimeStandard, tz);
        } else return Long.MIN_VALUE;
    }

    public TimeZone getTimeZone() {
        return _timeZone;
    }

    public TimeZone getLocalTimeZoneObject() {
        return _timeZone;
    }

    public TimeZone getStandardTimeZoneObject() {
        TimeZone tz = null;

        if (_timeZone != null) {
            tz = new SimpleTimeZone(_timeZone.getRawOffset(), _timeZone.getID());
        }
        return tz;
    }

    public boolean getOverrideProtection() {
        return _overrideProtection;
    }

    public String getTo() {
        return _msg.getTo();
    }

    public String getFrom() {
        return _msg.getFrom();
    }

    /**
     * Returns the sender, so toString's from and source fields always carry the same value.
     */
    @Override
    public String getSource() {
        return _msg.getFrom();
    }

    public String getFunction() {
        return _function;
    }

    /**
     * Call only after a function is set, since _function is dereferenced here; extract maps to
     * 1000 and post to 2000.
     */
    @Override
    public int getTransactionType() {
        if (_function.equalsIgnoreCase(FUNCTION_EXTRACT)) {
            return 1000;
        } else if (_function.equalsIgnoreCase(FUNCTION_POST)) {
            return 2000;
        } else return Integer.MIN_VALUE;
    }

    public int getRule() {
        return _rule;
    }

    /**
     * Sets both forms to the same string and leaves the file server URL untouched.
     */
    public void setListFilePath(String s) {
        _parsedListFilePath = s;
        _unparsedListFilePath = s;
    }

    /**
     * The server URL is the URL's host with "/FileManager" appended; both path forms come from the
     * same input URL.
     */
    public void setFileUrl(String s) {
        _fileServerUrl = RMAIO.getHostFromUrl(s, false) + "/FileManager";
        _unparsedListFilePath = RMAIO.getFilePathFromUrl(s, false);
        _parsedListFilePath = RMAIO.getFilePathFromUrl(s, true);
    }

    /**
     * A String is taken as a URL, and anything else is stored as the remote object without
     * checking here that it is a Remote.
     */
    public void setFileServer(Serializable s) {
        if (s instanceof String) _fileServerUrl = (String) s;
        else _fileServerRemote = s;
    }

    public String getFileServerUrl() {
        return _fileServerUrl;
    }

    public Serializable getFileServer() {
        if (_fileServerRemote != null) return _fileServerRemote;
        else return _fileServerUrl;
    }

    public String getListFilePath() {
        return _parsedListFilePath;
    }

    public String getUnparsedListFilePath() {
        return _unparsedListFilePath;
    }

    /**
     * Returns null when nothing is configured and the cached Remote when there is one; otherwise
     * it looks up the URL. If the lookup fails, the error is logged, the cache is left as it was,
     * and a later call tries again.
     */
    public Remote getFileServerRemote() {
        if (_fileServerUrl == null && _fileServerRemote == null) return null;
        else if (_fileServerRemote instanceof Remote) return (Remote) _fileServerRemote;
        else {
            Remote r = null;
            try {
                r = Naming.lookup(_fileServerUrl);
                _fileServerRemote = (Serializable) r;
            } catch (Exception e) {
                LOGGER.atWarning().withCause(e).log(
                        "Error Looking up File Server @ "
                                + _fileServerUrl
                                + ".  ");
            }
            return r;
        }
    }

    public void setListFileModel(ListFileModel lm) {
        _listModel = lm;
    }

    public ListFileModel getListFileModel() {
        return _listModel;
    }

    /**
     * Same split as setFileUrl, but the server URL gets "/DssFileManager" appended.
     */
    public void setDssUrl(String s) {
        _dssServerUrl = RMAIO.getHostFromUrl(s, false) + "/DssFileManager";
        _unparsedDssFilePath = RMAIO.getFilePathFromUrl(s, false);
        _parsedDssFilePath = RMAIO.getFilePathFromUrl(s, true);
    }

    public String getDssServerUrl() {
        return _dssServerUrl;
    }

    public void setDssFilePath(String s) {
        _parsedDssFilePath = s;
        _unparsedDssFilePath = s;
    }

    /**
     * Same String-versus-object rule as setFileServer.
     */
    public void setDssServer(Serializable s) {
        if (s instanceof String) _dssServerUrl = (String) s;
        else _dssServerRemote = s;
    }

    public String getDssFilePath() {
        return _parsedDssFilePath;
    }

    public String getUnparsedDssFilePath() {
        return _unparsedDssFilePath;
    }

    public Serializable getDssServer() {
        if (_dssServerRemote != null) return _dssServerRemote;
        else return _dssServerUrl;
    }

    /**
     * Same lazy lookup and caching as getFileServerRemote, applied to the DSS server fields.
     */
    public Remote getDssServerRemote() {
        if (_dssServerRemote == null && _dssServerUrl == null) return null;
        else if (_dssServerRemote instanceof Remote) return (Remote) _dssServerRemote;
        else {
            Remote r = null;
            try {
                r = Naming.lookup(_dssServerUrl);
                _dssServerRemote = (Serializable) r;
            } catch (Exception e) {
                LOGGER.atWarning().withCause(e)
                        .log("Error Looking up DSS Server @ " + _dssServerUrl + ".  ");
            }
            return r;
        }
    }

    /**
     * Drops only the list model reference; statistics, errors and server fields are kept.
     */
    public void clearForReturn() {
        _listModel = null;
    }

    public boolean fatalErrorOccurred() {
        return _fatalError != null;
    }

    public Serializable getFatalError() {
        return _fatalError;
    }

    public void setFatalError(Serializable s) {
        _fatalError = s;
    }

    public ListStatisticsModel getStatistics() {
        return _statisticsModel;
    }

    public void setStatistics(ListStatisticsModel lsm) {
        _statisticsModel = lsm;
    }

    @Override
    public void setProcessed(boolean tf) {
        _processed = tf;
    }

    @Override
    public void setProcessedBy(String who) {
        _processedBy = who;
    }

    /**
     * Shares _fatalError, so any non-null return value also makes fatalErrorOccurred report true.
     */
    @Override
    public void setReturnValue(String str) {
        setFatalError(str);
    }

    @Override
    public String getReturnValue() {
        if (_fatalError != null) return _fatalError.toString();
        return null;
    }

    @Override
    public boolean getProcessed() {
        return _processed;
    }

    @Override
    public String getProcessedBy() {
        return _processedBy;
    }

    /**
     * Objects.equals tolerates a null _function, unlike getTransactionType.
     */
    public boolean isExtract() {
        return Objects.equals(getFunction(), FUNCTION_EXTRACT);
    }

    public boolean isPost() {
        return Objects.equals(getFunction(), FUNCTION_POST);
    }
}
