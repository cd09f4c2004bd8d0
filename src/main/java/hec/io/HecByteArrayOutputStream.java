/*
 * Collects written bytes in memory and, whenever the buffer reaches its fill size or the stream is
 * flushed, appends them to the parent HecFileImpl and copies them to an optional local cache file.
 * Unless append is requested, construction first clears the parent's contents with an empty array.
 * incrementalSave is the single path that moves data out, and write, checkSize, flush and close
 * all end up there. close flushes the remaining bytes, closes the cache file and then closes the
 * parent.
 */
package hec.io;

import com.google.common.flogger.LazyArgs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rma.util.RMAIO;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.FileCachingLoggingMarker;

/**
 * 
 * An OutputStream in which data is written to in buffers; when the buffer fills up,
 *  or when the final save is called, it is saved to the parent file.
 *
 *
 */
public class HecByteArrayOutputStream extends ByteArrayOutputStream
{

	private static final MarkingClassLogger FILE_CACHING_LOGGER = 
			MarkingClassLogger.forMarkingClass(FileCachingLoggingMarker.class);

	protected HecFileImpl _parentFile = null;
	protected int _fillToSize;
    private FileOutputStream _outStream;
	/** With append, the cache file is opened for appending too, so it keeps the parent's old bytes. */
	private boolean _append;
	/**
	 * The buffer size for the one- and two-argument constructors comes from the hecfile.bufsize
	 * system property, and 32768 is used when the property is absent or does not parse.
	 */
	protected static int _bufSize = 32768;

	static
	{
		String bufSize = System.getProperty("hecfile.bufsize", 32768 + "");
		_bufSize = RMAIO.parseInt(bufSize, 32768);
	}
	
	public HecByteArrayOutputStream(HecFileImpl parentFile) 
	{
		this(_bufSize, parentFile, false);
	}

	public HecByteArrayOutputStream(HecFileImpl parentFile, boolean append) 
	{
		this(_bufSize, parentFile, append);
	}

	public HecByteArrayOutputStream(int size, HecFileImpl parentFile, boolean append) 
	{
		super(size);
		_fillToSize = size;
		_append = append;
		setParentFile(parentFile);
		_parentFile = parentFile;

		if (!append)
		{
			byte[] bytes = new byte[0];
			// Without append, the parent is reset to empty here, so the appends that follow
			// rebuild the file from the start.
			_parentFile.setByteArray(bytes);
            writeToCachedFile(bytes);
		}
	}

    public void setParentFile(HecFileImpl parentFile)
    {
        _parentFile = parentFile;
        openCacheFile();
    }

    private void openCacheFile()
    {
        if (_parentFile != null && _parentFile.shouldCacheLocalFile())
        {
            String localFile = _parentFile.getCachedFilename();
            if (localFile == null)
                return;

			FILE_CACHING_LOGGER.atFine().log("saving to local cache file %s", localFile);
            File f = new File(localFile);
			
			// The cache directory is created first, because FileOutputStream will not create
			// missing directories.
			f.getParentFile().mkdirs();
            try
            {
                _outStream = new FileOutputStream(localFile, _append);
            }
            catch (FileNotFoundException e)
            {
                System.out.println("openCacheFile:FileNotFoundException " + e);
            }
        }
		else if (_parentFile != null)
		{
			FILE_CACHING_LOGGER.atFine().log("no local caching for %s", LazyArgs.lazy(() -> _parentFile.getPath()));
		}
    }

	public synchronized void incrementalSave()
	{
		if(count > 0)
		{
			// The pending bytes are sent to the parent and to the cache in the same order, which
			// keeps the two copies the same.
			byte[] bytes = toByteArray();
			_parentFile.appendByteArray(bytes);
            writeToCachedFile(bytes);
			reset();
			// A new buffer of the fill size replaces any larger one that an oversized write grew.
			buf = new byte[_fillToSize];
		}
	}
	
	public synchronized void finalSave()
	{
		incrementalSave();
	}
	
	public synchronized void write(byte[] b, int off, int len)
	{
		checkSize();
		// Saves what is pending before adding the new bytes. For example, with a fill size of
		// 32768, 30000 bytes pending and a 5000-byte write, the 30000 bytes are appended first and
		// the 5000 go into the emptied buffer. A single write larger than the fill size still goes
		// into the buffer in one piece and waits for the next save.
		if (len + count >= _fillToSize)
			incrementalSave();

		super.write(b, off, len);
	}
	
	public synchronized void write(int b)
	{
		checkSize();
		super.write(b);
	}

	public void flush() throws IOException
	{
		super.flush();
        if (_outStream != null)
            _outStream.flush();

		// Each flush pushes any pending bytes to the parent, not only the last one at close.
		finalSave();
	}
	
	protected synchronized void checkSize(){
		if (count >= _fillToSize)
		{
			incrementalSave();
		}
	}

	public void close() throws IOException
	{
		flush();
        if (_outStream != null)
        {
            _outStream.flush();
            _outStream.close();
        }
		super.close();

		_parentFile.close();

	}

    public void writeToCachedFile(byte[] buf)
    {
        if (_outStream == null)
            return;

        try
        {
            _outStream.write(buf);
        }
        catch (IOException e)
        {
            System.out.println("writeToCachedFile:IOException " + e);
        }
    }
}
