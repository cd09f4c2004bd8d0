/*
 * Exercises the FileManager returned by FileManagerImpl.getFileManager against a JUnit temporary
 * directory. The first test builds a small tree step by step, so each assertion depends on the
 * files written before it. It covers file handles, existence, counting, listing, directory
 * creation and deletion, and the user preferences file. The second test watches one file and moves
 * its timestamp back to make the manager report a change. It then records the program's own write
 * with updateFileTime, so only the later timestamp move is heard.
 */
package hec.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerImplTest
{
	@TempDir
	Path _dir;

	/**
	 * The listener test casts this to FileManagerImpl, so the factory must return that class.
	 */
	private final FileManager _fm = FileManagerImpl.getFileManager();

	@Test
	void filesAndDirectories() throws IOException
	{
		String path = _dir + "/a/b/one.txt";
		HecFile file = _fm.getFile(path);
		// Asking twice for one path returns the same HecFile object, and the one-argument getFile
		// also creates the missing parent directories a/b.
		assertSame(file, _fm.getFile(path));
		assertTrue(new File(_dir + "/a/b").isDirectory());
		// Passing false leaves the parent directory c uncreated.
		_fm.getFile(_dir + "/c/x.txt", false);
		assertFalse(new File(_dir + "/c").exists());

		// A handle exists before its file does, so fileExists stays false until bytes are written;
		// an empty path is also false.
		assertFalse(_fm.fileExists(path));
		assertFalse(_fm.fileExists(""));
		Files.writeString(Path.of(path), "1");
		assertTrue(_fm.fileExists(path));

		Files.writeString(_dir.resolve("a/two.txt"), "2");
		Files.writeString(_dir.resolve("a/three.dat"), "3");
		// Five entries lie under the root: directories a and a/b plus one.txt, two.txt and
		// three.dat. The count therefore includes directories and recurses, while a plain file
		// path counts zero.
		assertEquals(5, _fm.getFileCount(_dir.toString()));
		assertEquals(0, _fm.getFileCount(path));
		String a = _dir.resolve("a").toString();
		// Without the third argument, list looks only in a itself and returns full paths, so only
		// two.txt matches; with true it also descends into b and finds one.txt, giving two.
		assertEquals(List.of(a + File.separator + "two.txt"), _fm.list(a, (d, n) -> n.endsWith(".txt")));
		assertEquals(2, _fm.list(a, (d, n) -> n.endsWith(".txt"), true).size());

		assertTrue(_fm.createDirectory(_dir + "/d/e"));
		// An existing directory still yields true, while an existing file path yields false.
		assertTrue(_fm.createDirectory(_dir + "/d/e"));
		assertFalse(_fm.createDirectory(path));
		// The directory is removed with its contents, and a second delete reports false once it is
		// gone.
		assertTrue(_fm.deleteDirectory(new File(a)));
		assertFalse(new File(a).exists());
		assertFalse(_fm.deleteDirectory(new File(a)));

		// user.home is redirected and restored in finally, because getUserPreferencesFile resolves
		// its relative name under it and creates the parent directory prefs.
		String home = System.getProperty("user.home");
		System.setProperty("user.home", _dir.toString());
		try
		{
			File prefs = (File) _fm.getUserPreferencesFile("prefs/app.ini");
			assertEquals(_dir.resolve("prefs/app.ini").toFile(), prefs);
			assertTrue(prefs.getParentFile().isDirectory());
		}
		finally
		{
			System.setProperty("user.home", home);
		}
	}

	@Test
	void listenersHearChanges() throws Exception
	{
		FileManagerImpl fm = (FileManagerImpl) _fm;
		HecFileImpl file = (HecFileImpl) fm.getFile(_dir + "/watched.txt");
		file.setByteArray(new byte[] {1});
		LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
		FileListener kept = f -> heard.add("kept");
		FileListener removed = f -> heard.add("removed");
		fm.addFileListener(file, kept);
		fm.addFileListener(file, removed);

		// Moving the timestamp back a minute is the change. It is reported asynchronously, hence
		// the seven-second poll, and the listeners fire in the order they were added.
		file.setLastModified(file.lastModified() - 60_000);
		assertEquals("kept", heard.poll(7, TimeUnit.SECONDS));
		assertEquals("removed", heard.poll(1, TimeUnit.SECONDS));

		fm.removeFileListener(file, removed);
		// the program records its own write, and a later change is still reported
		file.appendByteArray(new byte[] {2});
		fm.updateFileTime(file, file.lastModified());
		file.setLastModified(file.lastModified() - 120_000);
		assertEquals("kept", heard.poll(7, TimeUnit.SECONDS));
		// The 200 ms wait confirms that the removed listener stays silent and that no second
		// report arrives.
		assertNull(heard.poll(200, TimeUnit.MILLISECONDS));
	}
}
