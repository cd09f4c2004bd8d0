/*
 * Tests ZipUtility: extracting a zip file into a folder, the result codes for each kind of
 * failure, and zipping and unzipping a byte array in memory. The zip helper writes archives into
 * the temp folder. In each archive, every entry holds "content of <name>" repeated 200 times, so
 * the extracted files can be compared by content.
 */
package hec.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilityTest
{
	@TempDir
	Path _dir;

	private String zip(String name, String... entries) throws IOException
	{
		Path zip = _dir.resolve(name);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)))
		{
			for (String entry : entries)
			{
				out.putNextEntry(new ZipEntry(entry));
				out.write(("content of " + entry).repeat(200).getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return zip.toString();
	}

	@Test
	void extractsAZipFileIntoAFolder() throws IOException
	{
		String zip = zip("a.zip", "top.txt", "sub/dir/nested.txt");
		Path out = _dir.resolve("out");
		// 0 means success. The nested entry checks that missing parent folders under the target
		// are created.
		assertEquals(0, ZipUtility.extractZipFile(zip, out.toString()));
		assertEquals("content of sub/dir/nested.txt".repeat(200),
				Files.readString(out.resolve("sub/dir/nested.txt")));
		assertEquals("content of top.txt".repeat(200), Files.readString(out.resolve("top.txt")));
	}

	@Test
	void reportsEachKindOfFailure() throws IOException
	{
		Path out = _dir.resolve("out");
		// The test expects these codes: -1 for a null path, for an entry that would land outside
		// the target folder, and for a file that is not a zip. It expects -2 for a missing file,
		// and -3 when a bad entry follows a good one.
		assertEquals(-1, ZipUtility.extractZipFile(null, out.toString()));
		assertEquals(-1, ZipUtility.extractZipFile(zip("evil.zip", "../escaped.txt"), out.toString()));
		// The escaping entry must not be written beside the output folder.
		assertFalse(Files.exists(_dir.resolve("escaped.txt")));
		assertEquals(-3, ZipUtility.extractZipFile(zip("half.zip", "good.txt", "../../bad.txt"), out.toString()));
		Path notZip = _dir.resolve("not.zip");
		try (OutputStream stream = Files.newOutputStream(notZip))
		{
			stream.write("plain text".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(-1, ZipUtility.extractZipFile(notZip.toString(), out.toString()));
		assertEquals(-2, ZipUtility.extractZipFile(_dir.resolve("missing.zip").toString(), out.toString()));
	}

	@Test
	void zipsAndUnzipsBytes()
	{
		byte[] bytes = "a small array, a small array, a small array".getBytes(StandardCharsets.UTF_8);
		byte[] zipped = ZipUtility.zip(bytes);
		assertArrayEquals(bytes, ZipUtility.unzip(zipped));
		// Four bytes that are not compressed data are expected to give null.
		assertNull(ZipUtility.unzip(new byte[] {1, 2, 3, 4}));
		// zipped bytes cut short
		assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> ZipUtility.unzip(Arrays.copyOf(zipped, zipped.length / 2))));
	}
}
