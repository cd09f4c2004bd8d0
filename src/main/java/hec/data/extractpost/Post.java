/*
 * A post request: a DSS record to store into a database time series over the list's time window.
 */
package hec.data.extractpost;

import java.util.TimeZone;

public class Post extends ListParameter {
	private static final long serialVersionUID = 1L;

	public Post(String line, long startTime, long endTime, TimeZone tz, TimeZone tzOverride) {
		super(line, startTime, endTime, tz, tzOverride);
	}
}
