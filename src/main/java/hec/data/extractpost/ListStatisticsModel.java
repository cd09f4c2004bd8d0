/*
 * The statistics of a list model, one per parsed line and in the same order as its entries, with
 * the time window and zone of the list.
 */
package hec.data.extractpost;

import java.util.ArrayList;
import java.util.TimeZone;

public abstract class ListStatisticsModel extends ArrayList<ListStatistic> {
	private static final long serialVersionUID = 1L;
	private long _startTime;
	private long _endTime;
	private TimeZone _timeZone;

	public void setStartTime(long startTime) {
		_startTime = startTime;
	}

	public void setEndTime(long endTime) {
		_endTime = endTime;
	}

	public void setTimeZone(TimeZone tz) {
		_timeZone = tz;
	}
}
