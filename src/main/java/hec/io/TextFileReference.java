package hec.io;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A text file kept beside a serialized record; readValue loads the file's content.
 */
public class TextFileReference
{
	private String _filename;
	private String _text;

	public void setFilename(String filename)
	{
		_filename = filename;
	}

	public String getFilename()
	{
		return _filename;
	}

	/**
	 * Reads the whole content of the identified file.
	 * @param id the opened file, or null when it could not be opened
	 * @return whether the content was read
	 */
	public boolean readValue(Identifier id) throws IOException
	{
		if (id == null)
		{
			return false;
		}
		HecFile file = id.getFile();
		if (file == null)
		{
			return false;
		}
		StringBuilder sb = new StringBuilder();
		try (BufferedReader in = file.getBufferedReader())
		{
			for (String line; (line = in.readLine()) != null; )
			{
				sb.append(line).append('\n');
			}
		}
		_text = sb.toString();
		return true;
	}
}
