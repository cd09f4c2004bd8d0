package hec.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A file whose content is read and written in byte blocks, by HecByteArrayInputStream and
 * HecByteArrayOutputStream. When the hecfile.cachedir system property names a folder, those streams
 * also keep a local cache copy of the file under it.
 */
public class HecFileImpl extends File implements HecFile
{
	private static final long serialVersionUID = 1L;
	private static final String CACHE_DIR_PROPERTY = "hecfile.cachedir";
	/** Cache copies that a finished read left complete. */
	private static final Set<String> CACHED_FILES = ConcurrentHashMap.newKeySet();

	private transient RandomAccessFile _reader;

	public HecFileImpl(FilePath filePath)
	{
		super(filePath.getPath());
	}

	private synchronized RandomAccessFile openReader() throws IOException
	{
		if (_reader == null)
		{
			_reader = new RandomAccessFile(this, "r");
		}
		return _reader;
	}

	/**
	 * @return up to len bytes from offset; an empty array at or past the end of the file
	 */
	public synchronized byte[] getByteArray(long offset, int len)
	{
		try
		{
			RandomAccessFile reader = openReader();
			byte[] bytes = new byte[(int) Math.max(0, Math.min(len, reader.length() - offset))];
			reader.seek(offset);
			reader.readFully(bytes);
			return bytes;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void setByteArray(byte[] bytes)
	{
		write(bytes, StandardOpenOption.TRUNCATE_EXISTING);
	}

	public void appendByteArray(byte[] bytes)
	{
		write(bytes, StandardOpenOption.APPEND);
	}

	private synchronized void write(byte[] bytes, StandardOpenOption mode)
	{
		try
		{
			Files.write(toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Releases the file handle that block reads keep open.
	 */
	public synchronized void close()
	{
		if (_reader == null)
		{
			return;
		}
		try
		{
			_reader.close();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		_reader = null;
	}

	public boolean shouldCacheLocalFile()
	{
		return System.getProperty(CACHE_DIR_PROPERTY) != null;
	}

	/**
	 * @return the cache copy's path: this file's absolute path under the cache folder, or null when
	 * no cache folder is set
	 */
	public String getCachedFilename()
	{
		String cacheDir = System.getProperty(CACHE_DIR_PROPERTY);
		return cacheDir == null ? null : new File(cacheDir, getAbsolutePath().replace(":", "")).getPath();
	}

	public void addFileToCacheList()
	{
		CACHED_FILES.add(getCachedFilename());
	}

	@Override
	public BufferedReader getBufferedReader() throws IOException
	{
		openReader();
		byte[] first = getByteArray(0, HecByteArrayOutputStream._bufSize);
		return new BufferedReader(new InputStreamReader(new HecByteArrayInputStream(first, this), StandardCharsets.UTF_8));
	}

	@Override
	public BufferedWriter getBufferedWriter() throws IOException
	{
		return new BufferedWriter(new OutputStreamWriter(new HecByteArrayOutputStream(this), StandardCharsets.UTF_8));
	}
}
