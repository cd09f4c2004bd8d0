/*
 * Tests how DssAction reads a request body of ';'-separated key=value tokens into times, server
 * URLs, relative paths and a replace rule, and how it refuses bad requests by recording a fatal
 * error instead of throwing. A request is also built with setters, written with toString and
 * parsed back to show the writer and the parser agree. The last test binds stubs in a local RMI
 * registry to check that the server URLs derived from the body are actually looked up there.
 */
package hec.data.extractpost;

import static org.junit.jupiter.api.Assertions.*;

import hec.msgsystem.Msg;

import java.io.File;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.time.ZonedDateTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class DssActionTest {
	/**
	 * StartTime is read as local time and EndTimeStandard as standard time in the TZ zone; each
	 * URL carries a host and a path. MessageFileImporterTest reuses this body as its valid
	 * request.
	 */
	static final String BODY = "RequestType=DoFunction;Function=ExtractToDss;StartTime=01Jul2024 1200;"
			+ "EndTimeStandard=02Jul2024 1200;TZ=America/Los_Angeles;DestinationDss=//dsshost:1099/data/out.dss;"
			+ "ListFile=//filehost/lists/a.lst;ReplaceRule=Replace All Override Protection";

	/**
	 * Wraps the body in a Msg so that DssAction parses it the same way it would parse a received
	 * message.
	 */
	static DssAction parse(String body) {
		return new DssAction(new Msg("DBDSS", "me", body, 5));
	}

	/**
	 * Epoch milliseconds for hour:00 on the given July 2024 day at a fixed UTC offset; for
	 * example, at(12, -7, 1) is 2024-07-01T19:00Z.
	 */
	static long at(int hour, int offsetHours, int day) {
		return ZonedDateTime.of(2024, 7, day, hour, 0, 0, 0, ZoneOffset.ofHours(offsetHours)).toInstant().toEpochMilli();
	}

	@Test
	void parsesEveryKey() {
		DssAction a = parse(BODY);
		// The message argument prints the fatal error, so a failed parse shows its reason.
		assertTrue(a.isSet(), String.valueOf(a.getFatalError()));
		assertTrue(a.isExtract());
		assertEquals(1000, a.getTransactionType());
		// local time keeps daylight saving (-7), standard time uses the raw offset (-8)
		assertEquals(at(12, -7, 1), a.getStartTime());
		assertEquals(at(12, -8, 2), a.getEndTime());
		// A URL of the form //host:port/path is split in two: host and port plus a fixed service
		// name (DssFileManager here, FileManager for the list file) make the server URL, and the
		// rest becomes a path joined with the platform separator. The file URL has no port, and
		// none is added.
		assertEquals("//dsshost:1099/DssFileManager", a.getDssServerUrl());
		assertEquals("data" + File.separator + "out.dss", a.getDssFilePath());
		assertEquals("//filehost/FileManager", a.getFileServerUrl());
		assertEquals("lists" + File.separator + "a.lst", a.getListFilePath());
		// "Replace All Override Protection" gives rule 1 with the override flag set; "Do Not
		// Replace" gives rule 2 in writtenRequestParsesBack.
		assertEquals(1, a.getRule());
		assertTrue(a.getOverrideProtection());

		// PostToOracle takes its DSS file from SourceDss rather than DestinationDss, and
		// TZOverride=UTC replaces the zone, so the same 12:00 start becomes 12:00Z.
		DssAction post = parse(BODY.replace("ExtractToDss", "PostToOracle").replace("DestinationDss", "SourceDss")
				+ ";TZOverride=UTC");
		assertTrue(post.isPost());
		assertEquals("data" + File.separator + "out.dss", post.getDssFilePath());
		assertEquals(at(12, 0, 1), post.getStartTime());
	}

	@Test
	void badRequestsAreNotSet() {
		// Each case pairs a body with text that the fatal error must contain. In the first case
		// the doubled ';' leaves an empty token that is not counted, so only three remain. The
		// last two cases expect the same message for an end time before the start and for a
		// missing end time.
		String[][] cases = {
				{"RequestType=DoFunction;Function=ExtractToDss;;StartTime=01Jul2024 1200", "Only 3 tokens"},
				{BODY.replace("Function=ExtractToDss", "Function=Copy"), "Invalid Function: Copy"},
				{BODY.replace("StartTime=01Jul2024 1200", "StartTime=yesterday"), "Invalid Local Start Time"},
				{BODY.replace("Replace All Override Protection", "Overwrite"), "Invalid Storage Option"},
				{BODY.replace("02Jul2024 1200", "01Jul2024 1100"), "Start time must be before End time."},
				{BODY.replace("EndTimeStandard=02Jul2024 1200", "X=1"), "Start time must be before End time."}};
		for (String[] c : cases) {
			DssAction a = parse(c[0]);
			assertFalse(a.isSet(), c[0]);
			assertTrue(a.fatalErrorOccurred());
			assertTrue(a.getFatalError().toString().contains(c[1]), a.getFatalError().toString());
		}
	}

	@Test
	void writtenRequestParsesBack() {
		DssAction a = new DssAction("DBDSS", "me");
		a.setRequest("confirmation");
		a.setFunction("posttooracle");
		a.setStartTimeStandard("01Jan2024 0000");
		a.setEndTime("03Jan2024 1200");
		a.setTimeZone(java.util.TimeZone.getTimeZone("America/New_York"));
		a.setDssUrl("//dsshost:1099/data/in.dss");
		a.setFileUrl("//filehost/lists/p.lst");
		a.setRule("Do Not Replace");

		// toString gives a header line and then the body. Only the body is parsed back, and equal
		// toString output shows that every key the setters wrote, including the lower-case
		// function name, survives the round trip.
		String[] lines = a.toString().split("\n");
		assertEquals("DBDSS;me;me", lines[0]);
		DssAction b = parse(lines[1]);
		assertTrue(b.isSet(), String.valueOf(b.getFatalError()));
		assertEquals(a.toString(), b.toString());
		assertEquals(a.getStartTime(), b.getStartTime());
		assertEquals(a.getEndTime(), b.getEndTime());
		assertEquals(a.getDssServerUrl(), b.getDssServerUrl());
		assertEquals(a.getListFilePath(), b.getListFilePath());
		assertEquals(2, b.getRule());
	}

	/**
	 * Gives ServerImpl a Remote type so that it can be exported as a stub.
	 */
	interface Server extends Remote {
	}

	static class ServerImpl implements Server {
	}

	@Test
	void looksServersUpInRegistry() throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed before the registry is
		// created on that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Registry registry = LocateRegistry.createRegistry(port);
		ServerImpl dss = new ServerImpl();
		try {
			Remote stub = UnicastRemoteObject.exportObject(dss, 0);
			// One stub is bound under both service names that DssAction derives from the URLs.
			registry.bind("DssFileManager", stub);
			registry.bind("FileManager", stub);
			String body = BODY.replace("//dsshost:1099", "//localhost:" + port).replace("//filehost", "//localhost:" + port);
			DssAction a = parse(body);
			Remote r = a.getDssServerRemote();
			assertTrue(r instanceof Server);
			// getDssServer is expected to hand back the same object as getDssServerRemote.
			assertSame(r, a.getDssServer());
			assertTrue(a.getFileServerRemote() instanceof Server);
			// once nothing is bound there the lookup fails and gives null
			registry.unbind("FileManager");
			assertNull(parse(body).getFileServerRemote());
		} finally {
			// Unexporting the object and the registry releases the port and the RMI threads for
			// later tests.
			UnicastRemoteObject.unexportObject(dss, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
