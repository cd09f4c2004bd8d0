/*
 * Reads and writes an extract list file in which keyword lines set interpolation, missing-value
 * and unit options that apply to every request line after them. parseLine is called for each
 * non-comment line during a load. It either updates the running option fields or builds an Extract
 * from the line with the current options and adds it. saveToFile works the other way: it starts
 * from the same defaults and writes a keyword line only where an Extract's options differ from
 * those last written.
 */
package hec.data.extractpost;

import com.google.common.flogger.FluentLogger;

import hec.csinterface.RmiFileManager;
import hec.data.tx.InvalidTimeWindowException;

import java.io.BufferedWriter;
import java.util.TimeZone;

import rma.util.RMAIO;

public final class ExtractModel extends ListFileModel {
	private static final long serialVersionUID = -6677757557739814491L;
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
	/**
	 * Keywords that can be set for an Extract ListFileModel.
	 */
	public static final String PRESERVE_REJ_MISS_VALS_KEYWORD = "PreserveRejectedAndMissingValues";
	public static final String MAX_INTERP_INTERVALS_KEYWORD = "MaximumIntervalsOverWhichToInterpolate";
	public static final String MAX_INTERP_MINUTES_KEYWORD = "MaximumTimeInMinutesOverWhichToInterpolate";
	public static final String UNIT_SYSTEM_KEYWORD = "UnitSystem";
	
	/**
	 * These fields hold the running option state. Their initial values are the defaults that
	 * parsing starts from, and saveToFile resets them to the same values before writing.
	 */
	private boolean _preserveRejectedAndMissingValues = true;
	private int _maximumIntervalsOverWhichToInterpolate = 1;
	private int _maximumTimeInMinutesOverWhichToInterpolate = 0;
	private String _unitSystem = "SI";
	
	public ExtractModel(RmiFileManager fm, String filepath, long startTime, long endTime, TimeZone tz) throws InvalidTimeWindowException {
		this(fm, filepath, startTime, endTime, tz, null);
	}

	public ExtractModel(RmiFileManager fm, String filepath, long startTime, long endTime, TimeZone tz, TimeZone timezoneOverride) throws InvalidTimeWindowException {
		super(fm, filepath, startTime, endTime, tz, timezoneOverride);
		_statistics = new ExtractStatisticsModel();
	}
	
	@Override
	protected void parseLine(String s) {

		// type and param are split around '=' by RMAIO, and every keyword comparison below ignores
		// case.
		String type = RMAIO.getType(s,"=");
		String param = RMAIO.getParam(s,"=");
		// A keyword line only changes the running options and returns without adding an entry, so
		// the option applies to every later request line until it is set again.
		if(type.equalsIgnoreCase(PRESERVE_REJ_MISS_VALS_KEYWORD)) {
			if("true".equalsIgnoreCase(param)) {
				_preserveRejectedAndMissingValues = true;
			} else if("false".equalsIgnoreCase(param) ) {
				_preserveRejectedAndMissingValues = false;
			}
			else {
				String errmess = "Incorrect keyword syntax, must specify 'true' or 'false' after '=': "+s;
				// Adding a null parameter with a SyntaxError keeps the parameter list and the
				// statistics in step, one entry per parsed line.
				add(null,new SyntaxError(errmess));
			}
			return;
		}
		// The two limits exclude each other. For example, MaximumIntervalsOverWhichToInterpolate=5
		// gives intervals 5 and minutes 0, and a later
		// MaximumTimeInMinutesOverWhichToInterpolate=30 gives intervals 0 and minutes 30.
		if((type.equalsIgnoreCase(MAX_INTERP_INTERVALS_KEYWORD)) ||
			(type.equalsIgnoreCase(MAX_INTERP_MINUTES_KEYWORD))) {
			int value;
			try {
				value = new Integer(param).intValue();	
			} catch (NumberFormatException n) {
				String errmess = "Incorrect keyword syntax, integer must follow '=' in line: "+s;
				LOGGER.atWarning().withCause(n).log(errmess);
				add(null,new SyntaxError(errmess));
	
				return;
			}

			// The bounds are inclusive, so 0 and 999999 pass while -1 or 1000000 is rejected and
			// the previous options stay unchanged.
			if((value < 0) || (value > 999999)) {
				String errmess = "Invalid value on keyword line, must be from 0 to 999999: "+s;
				LOGGER.atWarning().log(errmess);
				add(null,new SyntaxError(errmess));
				return;
			}
			if(type.equalsIgnoreCase(MAX_INTERP_INTERVALS_KEYWORD)) {
				_maximumIntervalsOverWhichToInterpolate = value;
				_maximumTimeInMinutesOverWhichToInterpolate = 0;
			}
			else {
				_maximumIntervalsOverWhichToInterpolate = 0;
				_maximumTimeInMinutesOverWhichToInterpolate = value;
			}
			return;					
		}
		if(type.equalsIgnoreCase(UNIT_SYSTEM_KEYWORD)) {
			if(param.equalsIgnoreCase("SI")) {
				_unitSystem = "SI";
			}
			else if(param.equalsIgnoreCase("English")) {
				_unitSystem = "English";
			}
			else {
				String errmess = "Incorrect keyword syntax, must specify 'SI' or 'English' after '=': "+s;
				LOGGER.atWarning().log(errmess);
				add(null,new SyntaxError(errmess));
			}
			return;
		}
		// Any other line is a request, built with the options in effect at this point and the
		// model's time window and zones.
		try{
			Extract ex = new Extract(s,_preserveRejectedAndMissingValues,_maximumIntervalsOverWhichToInterpolate,
										_maximumTimeInMinutesOverWhichToInterpolate,
										_startTime,_endTime,_timeZone,_timeZoneOverride,_unitSystem);
			add(ex,new ExtractStatistic(ex));
		}
		catch(Exception e){
			StringBuilder sb = new StringBuilder("\n");
			sb.append("Syntax error: ").append(s).append("\n").append(e.getMessage()).append("\n");
			FluentLogger.Api api = LOGGER.atWarning();
			if (LOGGER.atFine().isEnabled()) api = api.withCause(e);
			api.log(sb.toString());
			
			add(null,new SyntaxError(sb.toString()));						
		}
	}

	public Extract get(int i){
		return (Extract)_paramList.get(i);
	}

	/**
	 * The lookup is by each Extract's toString, and the map is rebuilt first if entries changed
	 * since the last lookup.
	 */
	public Extract get(String param){
		rebuildMap();
		return (Extract) _paramMap.get(param);
	}

	@Override
	public boolean saveToFile() {
		try(BufferedWriter bw = getBufferedWriter();) {
			// Resetting to the parse defaults makes each keyword line written here relative to the
			// state a load begins with. Afterwards the running options hold the last Extract's
			// values.
			_preserveRejectedAndMissingValues = true;
			_maximumIntervalsOverWhichToInterpolate = 1;
			_maximumTimeInMinutesOverWhichToInterpolate = 0;
			_unitSystem = "SI";

			// The instanceof test skips the null entries left by syntax errors, so lines that
			// failed to parse are not written back.
			for(Object o : _paramList) {
				if(o instanceof Extract) {
					Extract ex = (Extract) o;
					boolean preserveRejectedAndMissingValues = ex.getPreserveRejectedAndMissingValues();
					int maxIntervalsOverWhichToInterpolate = ex.getMaxIntervalsOverWhichToInterpolate();
					int maxTimeInMinutesOverWhichToInterpolate = ex.getMaxTimeInMinutesOverWhichToInterpolate();
					String unitSystem = ex.getUnitSystem();

					if(preserveRejectedAndMissingValues != _preserveRejectedAndMissingValues) {
						_preserveRejectedAndMissingValues = preserveRejectedAndMissingValues;
						bw.write(PRESERVE_REJ_MISS_VALS_KEYWORD);
						bw.write("=");
						bw.write(Boolean.toString(_preserveRejectedAndMissingValues));
						bw.newLine();
					}

					// The interval count is checked first, then the minutes. Writing either keyword
					// zeroes the other running value, as parseLine does, so a minutes limit follows
					// an interval line of 0.
					if(maxIntervalsOverWhichToInterpolate != _maximumIntervalsOverWhichToInterpolate) {
						_maximumIntervalsOverWhichToInterpolate = maxIntervalsOverWhichToInterpolate;
						_maximumTimeInMinutesOverWhichToInterpolate = 0;
						bw.write(MAX_INTERP_INTERVALS_KEYWORD);
						bw.write("=");
						bw.write(Integer.toString(_maximumIntervalsOverWhichToInterpolate));
						bw.newLine();						
					}
					if(maxTimeInMinutesOverWhichToInterpolate != _maximumTimeInMinutesOverWhichToInterpolate) {
						_maximumTimeInMinutesOverWhichToInterpolate = maxTimeInMinutesOverWhichToInterpolate;
						_maximumIntervalsOverWhichToInterpolate = 0;
						bw.write(MAX_INTERP_MINUTES_KEYWORD);
						bw.write("=");
						bw.write(Integer.toString(_maximumTimeInMinutesOverWhichToInterpolate));
						bw.newLine();	
					}

					if(unitSystem != null && !unitSystem.equalsIgnoreCase(_unitSystem)) {
						_unitSystem = unitSystem;
						bw.write(UNIT_SYSTEM_KEYWORD);
						bw.write("=");
						bw.write(_unitSystem);
						bw.newLine();
					}

					String s = ex.toString();

					bw.write(s);
					bw.newLine();
				}
			}
			return true;
		} catch (Exception e) {
			LOGGER.atSevere().withCause(e).log("Error saving List File.  ");
			return false;
		}
	}
}
