package hec.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HecByteArrayInputStreamTest
{
	@TempDir
	Path _dir;

	private final int _block = HecByteArrayOutputStream._bufSize;
	private final byte[] _data = new byte[2 * _block + 1808];

	HecByteArrayInputStreamTest()
	{
		for (int i = 0; i < _data.length; i++)
		{
			_data[i] = (byte) (i * 31 + i / 251);
		}
	}

	private HecFileImpl writeData(String name) throws IOException
	{
		HecFileImpl file = new HecFileImpl(new FilePath(_dir.resolve(name).toString()));
		try (HecByteArrayOutputStream out = new HecByteArrayOutputStream(file))
		{
			int chunk = _block / 4;
			for (int i = 0; i < _data.length; i += chunk)
			{
				out.write(_data, i, Math.min(chunk, _data.length - i));
			}
			// whole blocks have reached the file, the last part waits for close
			assertTrue(file.length() > 0 && file.length() < _data.length, "saved " + file.length());
		}
		assertArrayEquals(_data, Files.readAllBytes(file.toPath()));
		return file;
	}

	/** Reads 10 single bytes, skips to the next block start, reads past a block, then reads the rest in 300-byte reads. */
	private byte[] readBack(HecFileImpl file) throws IOException
	{
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (HecByteArrayInputStream in = new HecByteArrayInputStream(file.getByteArray(0, _block), file))
		{
			for (int i = 0; i < 10; i++)
			{
				got.write(in.read());
			}
			long skipped = in.skip(_block);
			assertEquals(_block - 10, skipped);
			got.write(_data, 10, (int) skipped);
			byte[] b = new byte[_block + 500];
			for (int n = in.read(b, 0, b.length); n != -1; n = in.read(b, 0, 300))
			{
				got.write(b, 0, n);
			}
			assertEquals(-1, in.read());
		}
		return got.toByteArray();
	}

	@Test
	void writesAndReadsBackBlockByBlock() throws IOException
	{
		HecFileImpl file = writeData("plain.bin");
		assertArrayEquals(_data, readBack(file));
		assertEquals(4096, _block);
		// a stream of one array, with no file behind it, ends with the array
		HecByteArrayInputStream alone = new HecByteArrayInputStream(new byte[] {1, 2});
		assertEquals(2, alone.read(new byte[4], 0, 4));
		assertEquals(-1, alone.read());
		assertEquals(-1, alone.read(new byte[4], 0, 4));
	}

	@Test
	void localCacheCopyEqualsFile() throws IOException
	{
		System.setProperty("hecfile.cachedir", _dir.resolve("cache").toString());
		try
		{
			HecFileImpl file = writeData("cached.bin");
			Path cache = Path.of(file.getCachedFilename());
			assertArrayEquals(_data, Files.readAllBytes(cache));

			// reads that cross block boundaries
			Files.delete(cache);
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			try (HecByteArrayInputStream in = new HecByteArrayInputStream(file.getByteArray(0, _block), file))
			{
				byte[] b = new byte[300];
				for (int n; (n = in.read(b, 0, b.length)) != -1;)
				{
					got.write(b, 0, n);
				}
			}
			assertArrayEquals(_data, got.toByteArray());
			assertArrayEquals(_data, Files.readAllBytes(cache), "cache size " + Files.size(cache));

			// a read longer than a block from a block start reached by skip
			Files.delete(cache);
			assertArrayEquals(_data, readBack(file));
			assertArrayEquals(_data, Files.readAllBytes(cache), "cache size " + Files.size(cache));

			// bytes appended to the file are appended to its cache copy
			try (HecByteArrayOutputStream out = new HecByteArrayOutputStream(file, true))
			{
				out.write(_data, 0, 100);
			}
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(cache));
			assertEquals(_data.length + 100, Files.size(cache));
		}
		finally
		{
			System.clearProperty("hecfile.cachedir");
		}
	}
}
