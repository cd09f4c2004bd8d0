/*
 * Turns a text message into a list of DssAction requests. The first line carries ';'-separated
 * addressing, and each later non-blank line is one request. parseMsg checks the addressing and
 * collects the request lines. buildDssActions then wraps each line in a Msg and keeps only the
 * actions that report themselves set.
 */
package hec.data.extractpost;

import com.google.common.flogger.FluentLogger;

import hec.msgsystem.Msg;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public final class MessageFileImporter {
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

	private List<DssAction> _dssActionList = new ArrayList<>();

	public boolean parseMsg(BufferedReader bin) throws IOException {
		String addressing = bin.readLine();

		if (addressing == null) {
			String message = "Extract/Post: no data available on stdin.";
			LOGGER.atWarning().log(message);
			return false;
		}

		StringTokenizer st = new StringTokenizer(addressing, ";");
		// At least three tokens are required, but only the first one, the sender, is used.
		if (st.countTokens() < 3) {
			String message = "Extract/Post: Addressing data not properly formated. \nExpected: From;TupleHost;TupleSpace\n Extract/Post Received: " + addressing;
			LOGGER.atWarning().log(message);
			return false;
		}
		String nameOfProcess = st.nextToken(";");

		String line = bin.readLine();
		if (line == null) {
			String message = "Extract/Post: No Extract/Post Requests.";
			LOGGER.atInfo().log(message);
			return false;
		}
		List<String> list = new ArrayList<>();
		while (line != null) {
			if (!line.trim().isEmpty()) list.add(line);
			line = bin.readLine();
		}

		int size = list.size();
		if (size < 1) {
			String message = "Extract/Post: No Extract/Post Requests.";
			LOGGER.atInfo().log(message);
			return false;
		}

		String[] lines = new String[size];
		list.toArray(lines);

		if ((this.buildDssActions(nameOfProcess, lines)) <= 0) {
			return false;
		}

		return true;
	}

	private synchronized int buildDssActions(String from, String[] stringMsgs) {
		// Each call replaces the previous list, so results never build up across messages.
		_dssActionList = new ArrayList<>();
		// The recipient comes from the cwms.process.ID.dbdss system property and defaults to
		// DBDSS.
		String to = System.getProperty("cwms.process.ID.dbdss", "DBDSS");
		DssAction dssAction;
		Msg msg;
		for (String stringMsg : stringMsgs) {
			msg = new Msg(to, from, stringMsg, 5);

			dssAction = new DssAction(msg);
			if (!dssAction.isSet()) {
				String message = "Extract/Post: Received Invalid Request.\nRequest is: " + stringMsg;
				LOGGER.atWarning().log(message);
			}
			else {
				_dssActionList.add(dssAction);
			}
		}

		// A count of zero, for example when every request is invalid, makes parseMsg return false.
		return _dssActionList.size();
	}

	public List<DssAction> getDssActionList() {
		return Collections.unmodifiableList(_dssActionList);
	}
}
