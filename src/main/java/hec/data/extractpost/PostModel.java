/*
 * Loads and saves a post list file in which every non-comment line is one Post request bound to
 * the model's time window and zones. Unlike the extract list, it has no keyword lines.
 */
package hec.data.extractpost;

import com.google.common.flogger.FluentLogger;

import hec.csinterface.RmiFileManager;
import hec.data.tx.InvalidTimeWindowException;

import java.io.BufferedWriter;
import java.util.TimeZone;

public final class PostModel extends ListFileModel {
	private static final long serialVersionUID = -415182229484347409L;
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

	public PostModel(RmiFileManager fm, String filepath, long startTime, long endTime, TimeZone tz) throws InvalidTimeWindowException {
		this(fm, filepath, startTime, endTime, tz, null);
	}

	public PostModel(RmiFileManager fm, String listPath, long startTime, long endTime, TimeZone tz, TimeZone timeZoneOverride) throws InvalidTimeWindowException {
				super(fm, listPath, startTime, endTime, tz, timeZoneOverride);
				_statistics = new PostStatisticsModel();
		}

	@Override
	protected void parseLine(String s) {
		Post p;
		try{
			// A line that fails becomes a null parameter with a SyntaxError, which keeps
			// parameters and statistics aligned, and loading carries on.
			p = new Post(s, _startTime, _endTime, _timeZone, _timeZoneOverride);
			add(p,new PostStatistic(p));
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

	public Post get(int i) {
		return (Post) _paramList.get(i);
	}

	/**
	 * The lookup is by each Post's toString, and the map is rebuilt only when entries have
	 * changed.
	 */
	public Post get(String param){
		rebuildMap();
		return (Post) _paramMap.get(param);
	}
	
	@Override
	public boolean saveToFile() {
		try(BufferedWriter bw = getBufferedWriter()) {
			String s;
			for(Object o : _paramList) {
				// Null placeholders for syntax errors are skipped, so lines that failed to parse
				// are dropped when the file is rewritten.
				if(o == null) continue;
				s = o.toString();
				bw.write(s);
				bw.newLine();				
			}
			return true;
		} catch (Exception e) {
			LOGGER.atSevere().withCause(e).log("Error saving List File.");
			return false;
		}
	}
}
