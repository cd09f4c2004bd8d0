/*
 * An extract request: a time series to copy from the database into a DSS file, with the options
 * in force at its line of the extract list file.
 */
package hec.data.extractpost;

import java.util.TimeZone;

public class Extract extends ListParameter {
	private static final long serialVersionUID = 1L;
	private final boolean _preserveRejectedAndMissingValues;
	private final int _maxIntervalsOverWhichToInterpolate;
	private final int _maxTimeInMinutesOverWhichToInterpolate;
	private final String _unitSystem;

	public Extract(String line, boolean preserveRejectedAndMissingValues, int maxIntervals, int maxMinutes,
			long startTime, long endTime, TimeZone tz, TimeZone tzOverride, String unitSystem) {
		super(line, startTime, endTime, tz, tzOverride);
		_preserveRejectedAndMissingValues = preserveRejectedAndMissingValues;
		_maxIntervalsOverWhichToInterpolate = maxIntervals;
		_maxTimeInMinutesOverWhichToInterpolate = maxMinutes;
		_unitSystem = unitSystem;
	}

	public boolean getPreserveRejectedAndMissingValues() {
		return _preserveRejectedAndMissingValues;
	}

	public int getMaxIntervalsOverWhichToInterpolate() {
		return _maxIntervalsOverWhichToInterpolate;
	}

	public int getMaxTimeInMinutesOverWhichToInterpolate() {
		return _maxTimeInMinutesOverWhichToInterpolate;
	}

	public String getUnitSystem() {
		return _unitSystem;
	}
}
