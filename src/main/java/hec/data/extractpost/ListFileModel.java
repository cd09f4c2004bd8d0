/*
 * Base model for a list file. It holds the time window and zones given at construction, an ordered
 * list of parsed parameters, a statistics model kept parallel to that list, and a lazily rebuilt
 * map from each parameter's text to the parameter. Loading reads through the file manager when one
 * is set and from the local path otherwise. It skips blank and comment lines and hands each
 * trimmed line to the subclass's parseLine, which calls add.
 */
package hec.data.extractpost;

import com.google.common.flogger.FluentLogger;

import hec.csinterface.RmiFileManager;
import hec.data.tx.InvalidTimeWindowException;
import hec.io.Identifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class ListFileModel implements Serializable{
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
	protected RmiFileManager _fm;
	protected String _filepath;
	/**
	 * Entry i of this list matches statistic i, and a null entry marks a line that failed to
	 * parse.
	 */
	protected List _paramList = new ArrayList();
	protected Map _paramMap = new HashMap();
	/**
	 * Set whenever entries are added or cleared, so rebuildMap knows the map is stale.
	 */
	protected boolean _rebuildMap = true;
	protected ListStatisticsModel _statistics = null;
	protected long _startTime;
	protected long _endTime;
	protected TimeZone _timeZone = null;
	protected TimeZone _timeZoneOverride;


	public ListFileModel(RmiFileManager fm, String filepath, long startTime, long endTime, TimeZone tz, TimeZone tzOverride) throws InvalidTimeWindowException {
		_fm = fm;
		_filepath = filepath;
		// Equal start and end times are accepted; only a start after the end is rejected.
		if(startTime > endTime){
			throw new InvalidTimeWindowException("Start time cannot be greater than end time.");
		}
		else {
			_startTime = startTime;
			_endTime = endTime;
			setTimeZone(tz);
			setTimeZoneOverride(tzOverride);
		}
	 }

	 public void setTimeZone(TimeZone tz){
	 	_timeZone = tz;
	}

	public TimeZone getTimeZone(){
		return _timeZone;
	}

	public void setTimeZoneOverride(TimeZone tz) {
		_timeZoneOverride = tz;
	}

	public final TimeZone getTimeZoneOverride() {
		return _timeZoneOverride;
	}

	public boolean addAll(Collection params, Collection stats){
		// Both collections must be the same size so that parameters and statistics stay aligned.
		// On a mismatch nothing is added.
		if(params.size() != stats.size()){
			return false;
		}
		 _paramList.addAll(params);
		_statistics.addAll(stats);
		 _rebuildMap = true;
		 return true;
	 }


	public void add(ListParameter lp, ListStatistic ls){
		 _paramList.add(lp);
		_statistics.add(ls);
		_rebuildMap = true;
	}

	/**
	 * A later parameter with the same text replaces an earlier one, and null placeholders are left
	 * out of the map.
	 */
	public void rebuildMap(){
		if(!_rebuildMap) return;
		_paramMap.clear();
		for(Object o : _paramList) {
			ListParameter param = (ListParameter) o;
			if(param == null) continue;
			_paramMap.put(param.toString(),param);
		}
		_rebuildMap = false;
	}

	public BufferedWriter getBufferedWriter() throws IOException {
		BufferedWriter bw;
		// With a file manager the file is opened, or created when opening returns null; without
		// one the local path is written directly.
		if(_fm != null) {
			Identifier file;
			Identifier request = new Identifier(_filepath);
			file = _fm.openFile("ListFileModel", request);
			if( file == null ) {
				file = _fm.newFile("ListFileModel", request);
			}
			bw = file.getFile().getBufferedWriter();
		}
		else {
			bw = Files.newBufferedWriter(Paths.get(_filepath));
		}
		return bw;
	}

	public BufferedReader getBufferedReader() throws IOException {
		BufferedReader br = null;

		if(_fm != null) {
			Identifier request = new Identifier(_filepath);
			Identifier file = _fm.openFile("ListFileModel", request);
			// Returns null when the file manager cannot open the file, and loadFromFile treats
			// that as a failure.
			if( file != null) {
				br = file.getFile().getBufferedReader();
			}
		}
		else {
			br = Files.newBufferedReader(Paths.get(_filepath));
		}
		return br;
	}

	public abstract boolean saveToFile();

	public ListStatisticsModel getStatistics(){
		// Copies the current time window and zone into the statistics before returning them.
		// Returns null if no subclass set a statistics model.
		if(_statistics != null) {
			_statistics.setStartTime(_startTime);
			_statistics.setEndTime(_endTime);
			_statistics.setTimeZone(_timeZone);
		}
		return _statistics;
	}

	public boolean loadFromFile() {

		try(BufferedReader br = getBufferedReader();){

			if(br == null){
				LOGGER.atWarning().log("Unable to load list file.");
				return false;
			}

			return loadFromReader(br);

		} catch (Exception e) {
			LOGGER.atSevere().withCause(e).log("Error reading input stream from list file.");
			return false;
		}
	}

	public boolean loadFromReader(BufferedReader br) {
		// Previous entries are discarded so that a reload replaces the content rather than
		// appending to it.
		_paramList.clear();
		if(_statistics != null) _statistics.clear();
		_rebuildMap = true;

		try {
			String s = br.readLine();
			while(s != null){
				// Blank lines and lines starting with '#' or '!' are skipped. The test is on the
				// untrimmed line, so a '#' after leading spaces still reaches parseLine.
				if(s.trim().length() < 1 || s.charAt(0) == '#' || s.charAt(0) == '!'){
					s = br.readLine();
					continue;
				}

				s = s.trim();
				parseLine(s);
				s = br.readLine();
			}

		} catch (IOException e) {
			LOGGER.atSevere().withCause(e).log("Error Loading List File.");
			return false;
		} 
		return true;
	 }

	protected abstract void parseLine(String s);

	public int size(){
		return _paramList.size();
	}

	public ListParameter getListParameter(int i){
		return (ListParameter)_paramList.get(i);
	}
}
