/*
 * Reads a file as a series of byte blocks, fetching the next block from the parent HecFileImpl
 * whenever the current in-memory block runs out. _offset holds the file position where the current
 * block starts. Each refill replaces buf and resets pos and count so the inherited
 * ByteArrayInputStream logic reads the new block. When the parent asks for local caching, the bytes
 * of every block loaded that the cache file does not hold yet, the first block included, are also
 * written to it. close then flushes that file and registers it with the parent.
 */
package hec.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.FileCachingLoggingMarker;

/**
 * 
 * InputStream that replaces the current byte array with the next record from the parent
 *   file when the current one is exhausted, and then reads again.
 *
 */
public class HecByteArrayInputStream extends ByteArrayInputStream
{

	private static final MarkingClassLogger FILE_CACHING_LOGGER = 
			MarkingClassLogger.forMarkingClass(FileCachingLoggingMarker.class);

	protected  HecFileImpl _parentFile = null;
    protected OutputStream _outStream;
	/**
	 * Set while a refill is being attempted. If the block just fetched also reads as empty, the
	 * nested read returns -1 instead of refilling again without end.
	 */
	protected boolean _checkingParent = false;
	protected long _offset;
	

	public HecByteArrayInputStream(byte[] buf)
	{
		super(buf);
		_offset = 0;
	}

	public HecByteArrayInputStream(byte[] buf, HecFileImpl parentFile)
	{
		super(buf);
		setParentFile(parentFile);
		_offset = 0;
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

			FILE_CACHING_LOGGER.atFine().log("writing to local cache file %s", localFile);
            File f = new File(localFile);
			
			// Creates the cache file's directory first, because FileOutputStream cannot create
			// missing directories.
			f.getParentFile().mkdirs();
            try
            {
                _outStream = new FileOutputStream(localFile);
            }
			catch (FileNotFoundException e)
            {
                System.out.println("openCacheFile:FileNotFoundException " + e);
            }
			// The block passed to the constructor is written first, so the cache file starts at
			// the same place the stream does.
			if (buf != null)
				writeToCachedFile(buf);
        }
    }
	
	public synchronized long skip(long n){
		long skipped = super.skip(n);

		// Only what was left in the current block is skipped. The rest of n is not skipped in the
		// new block, and the return value reports only the part that was.
		if (skipped < n && _parentFile != null)
		{
			_offset += buf.length;
			buf = _parentFile.getByteArray(_offset, buf.length);
            writeToCachedFile(buf);
			pos = 0;
			count = buf.length;
			mark(0);
		}
		return skipped;
	}
	
	public synchronized int read()
	{
		int value = super.read();
		if (!_checkingParent && value == -1 && _parentFile != null)
		{
			_checkingParent = true;
			// Moves to the next block by the full length of the current one and asks for that many
			// bytes. For example, with a 4096-byte block starting at 0, the next request starts at
			// 4096.
			_offset += buf.length;
			buf = _parentFile.getByteArray(_offset, buf.length);
            writeToCachedFile(buf);

			pos = 0;
			count = buf.length;
			mark(0);
			
			value = read();
		}
		else if (_checkingParent && value > -1)
		{
			_checkingParent = false;
		}

		return value;
	}


	public synchronized int read(byte[] b, int off, int len)
	{
		int hpos = pos;
		int blength = len;
		
		if (off != 0)
			System.out.println("HecByteArray Offset not set to Zero.");
		
		int numBytesRead = super.read(b, off, len);
		if (!_checkingParent && numBytesRead < blength && _parentFile != null)
		{
			_checkingParent = true;
			// Moves forward by the position before the short read, not by the block length. The
			// new block therefore starts at the first byte that read returned, and the nested read
			// fetches those bytes again in full. For example, at pos 4000 of 4096 with len 200,
			// the next block starts at 4000.
			_offset += hpos;
			// At block position 0 no fetch is made; the current block is only rewound. The cache
			// already holds the new block's first buf.length - hpos bytes and gets only the rest.
			if (hpos > 0)
			{
				int cached = buf.length - hpos;
				buf = _parentFile.getByteArray(_offset, buf.length);
                writeToCachedFile(Arrays.copyOfRange(buf, cached, buf.length));
			}
			pos = 0;
			count = buf.length;
			
			numBytesRead = read(b, off, len);	
		}
		else if (_checkingParent && numBytesRead > -1)
		{
			_checkingParent = false;
		}


		return numBytesRead;
	}

	public void close() throws IOException
	{
		super.close();

		// The parent is closed before the cache file is flushed and registered through
		// addFileToCacheList. The cache file is closed even when one of them fails.
		try
		{
			if (_parentFile != null)
				_parentFile.close();

			if (_outStream != null)
			{
				_outStream.flush();
				_parentFile.addFileToCacheList();
			}
		}
		finally
		{
			if (_outStream != null)
				_outStream.close();
		}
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
            // An incomplete cache file is closed here and not registered with the parent on close.
            try
            {
                _outStream.close();
            }
            catch (IOException ce)
            {
                System.out.println("writeToCachedFile:IOException " + ce);
            }
            _outStream = null;
        }
    }
}
