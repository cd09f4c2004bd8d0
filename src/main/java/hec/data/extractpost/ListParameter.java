/*
 * One request line of a list file: a database time-series identifier and a DSS pathname, written
 * "tsId;/A/B/C/D/E/F/", bound to the list's time window and zones. toString gives the line back in
 * that form; it is what a saved list file holds and the key under which a list model finds it.
 */
package hec.data.extractpost;

import java.io.Serializable;
import java.util.TimeZone;

public abstract class ListParameter implements Serializable {
	private static final long serialVersionUID = 1L;
	protected final String _tsId;
	protected final String _dssPathname;
	protected final long _startTime;
	protected final long _endTime;
	protected final TimeZone _timeZone;
	protected final TimeZone _timeZoneOverride;

	/**
	 * @throws IllegalArgumentException when the line is not a time-series identifier, ';' and a
	 * pathname of six parts between '/'
	 */
	protected ListParameter(String line, long startTime, long endTime, TimeZone tz, TimeZone tzOverride) {
		int idx = line.indexOf(';');
		_tsId = idx < 0 ? "" : line.substring(0, idx).trim();
		_dssPathname = idx < 0 ? "" : line.substring(idx + 1).trim();
		if(_tsId.isEmpty() || !_dssPathname.matches("/([^/]*/){6}")) {
			throw new IllegalArgumentException("Expected: TimeSeriesId;/A/B/C/D/E/F/");
		}
		_startTime = startTime;
		_endTime = endTime;
		_timeZone = tz;
		_timeZoneOverride = tzOverride;
	}

	@Override
	public String toString() {
		return _tsId + ";" + _dssPathname;
	}
}
