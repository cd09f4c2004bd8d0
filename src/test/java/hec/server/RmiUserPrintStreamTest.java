/*
 * Checks that RmiUserPrintStream puts the current user name and a colon before printed text, and
 * prints the text bare while the system property hec.rmi.server.doNotShowCaller is "true".
 */
package hec.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class RmiUserPrintStreamTest
{
	private static String print(String text)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		RmiUserPrintStream stream = new RmiUserPrintStream(new PrintStream(bytes));
		stream.print(text);
		stream.flush();
		return bytes.toString();
	}

	@Test
	void prefixesTheUserUnlessTurnedOff()
	{
		assertEquals(System.getProperty("user.name") + ":hello", print("hello"));
		System.setProperty("hec.rmi.server.doNotShowCaller", "true");
		try
		{
			assertEquals("hello", print("hello"));
		}
		finally
		{
			// The property is cleared in finally so that it cannot reach later tests in the same
			// JVM, even when the assertion fails.
			System.clearProperty("hec.rmi.server.doNotShowCaller");
		}
	}
}
