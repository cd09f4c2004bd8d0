package hec.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Hands out HecFile objects by path and does directory work on the file system.
 * @see FileManagerImpl
 */
public interface FileManager
{
	HecFile getFile(String path);

	HecFile getFile(String path, boolean createDirIfNeeded);

	boolean fileExists(String path);

	int getFileCount(String dirToCount);

	List<String> list(String directory, FilenameFilter filter);

	List<String> list(String directory, FilenameFilter filter, boolean recurse);

	boolean createDirectory(String dirName);

	HecFile getUserPreferencesFile(String relativePath);

	boolean deleteDirectory(File path);
}
