/*
 * Tests MessageFileImporter.parseMsg. The first line must be a header of three ';'-separated
 * fields, and each later line is one request. Valid lines become DssActions, while blank and
 * invalid lines are dropped. The result is true only when at least one action is read.
 */
package hec.data.extractpost;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageFileImporterTest {
	static boolean parse(MessageFileImporter mfi, String text) throws Exception {
		return mfi.parseMsg(new BufferedReader(new StringReader(text)));
	}

	@Test
	void readsValidRequests() throws Exception {
		MessageFileImporter mfi = new MessageFileImporter();
		String bad = DssActionTest.BODY.replace("DoFunction", "Undo");
		// The header's first field becomes the sender of every action, and each action is
		// addressed to DBDSS. The blank line and the RequestType=Undo line are skipped, leaving
		// two actions.
		assertTrue(parse(mfi, "sender;tuplehost;space\n" + DssActionTest.BODY + "\n\n" + bad + "\n"
				+ DssActionTest.BODY.replace("ExtractToDss", "PostToOracle") + "\n"));
		List<DssAction> actions = mfi.getDssActionList();
		assertEquals(2, actions.size());
		assertTrue(actions.get(0).isExtract());
		assertTrue(actions.get(1).isPost());
		assertEquals("sender", actions.get(0).getFrom());
		assertEquals("DBDSS", actions.get(0).getTo());
	}

	@Test
	void rejectsBadMessages() throws Exception {
		MessageFileImporter mfi = new MessageFileImporter();
		// False comes back for empty input, a two-field header, a header with no requests, blank
		// lines only and an invalid request only; the list stays empty after all of them.
		assertFalse(parse(mfi, ""));
		assertFalse(parse(mfi, "sender;tuplehost\n" + DssActionTest.BODY));
		assertFalse(parse(mfi, "sender;tuplehost;space\n"));
		assertFalse(parse(mfi, "sender;tuplehost;space\n  \n\n"));
		assertFalse(parse(mfi, "sender;tuplehost;space\nRequestType=Undo;a;b;c;d;e;f\n"));
		assertTrue(mfi.getDssActionList().isEmpty());
	}
}
