package hec.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * A file handed out by the FileManager; its text is read and written through buffered streams.
 */
public interface HecFile
{
	BufferedReader getBufferedReader() throws IOException;

	BufferedWriter getBufferedWriter() throws IOException;
}
