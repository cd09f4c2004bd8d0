/*
 * Keeps one shared instance that maps file paths to HecFileImpl objects and carries out directory
 * work: counting, listing, creating and recursive deletion. getFile turns every path into an
 * absolute path before using it as a key in a soft-valued map, so repeated requests for one file
 * get the same object until memory pressure clears the entry. getUserPreferencesFile builds a path
 * under the user's home directory and then goes through getFile. Change listeners go to one
 * FileMonitor, which is created on the first addFileListener call. removeFileListener and
 * updateFileTime do nothing until that has happened.
 */
package hec.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rma.util.RMAIO;
import rma.util.SoftHashMap;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.FileManagerLoggingMarker;

/**
 * Implementation of the FileManager interface, this class is responsible for creating paths
 * and other file related operations that interact with the file system.
 * @see FileManager
 */

public class FileManagerImpl implements FileManager {

	private static final MarkingClassLogger FILE_MANAGER_LOGGER = MarkingClassLogger.forMarkingClass(FileManagerLoggingMarker.class);

    /**
     * Created eagerly when the class loads; the private constructor means this is the only
     * instance getFileManager ever returns.
     */
    private static FileManager _fileManager = new FileManagerImpl();
    /**
     * Stays null until addFileListener first runs, so the other listener methods check for null
     * before using it.
     */
    private FileMonitor _fileMonitor;

	//associative array to track our instances
	//values in this array are soft referenced so they can be GC'd easily
    private Map _files = new SoftHashMap();

	//the constructor is private to prevent instantiation
	//use the static getFileManager method to get an instance to the object
    private FileManagerImpl() {
    }


    public static FileManager getFileManager()
    {
        return _fileManager;
    }


	/**
	 * retrieve a HecFile object with the specified user path/path name
	 * @param path the user path and path name of the file
	 * @return the HecFile object or null if one cannot be created
	 */
    @Override
	public HecFile getFile(String path)
    {
        return getFile(path, true);
    }


	/**
	 * retrieve a HecFile object with the specified user path/path name
	 * @param path the user path and path name of the file
	 * @param createDirIfNeeded if the parent directory should be created if it does not already exist
	 * @return the HecFile object or null if one cannot be created
	 */
    @Override
	public HecFile getFile(String path, boolean createDirIfNeeded)
    {
        // A null path gives null rather than an exception; no entry is cached for it.
        if (path == null)
            return null;

        FILE_MANAGER_LOGGER.atFine().log(path);
        // Normalizing first makes "data/a.dss" and its absolute form share one cache key and
        // therefore one HecFileImpl.
        path = normalizePath(path);

		//look up our path in the array, to see if we have an instance
        HecFileImpl file = (HecFileImpl) _files.get(path);

        if (file == null)
        {
			//it is not in the array, create it, and add it to the array
            FilePath filePath = new FilePath(path);
            file = new HecFileImpl(filePath);
            // The map holds its values softly, so a later call for the same path may find the
            // entry gone and build a new HecFileImpl.
            _files.put(path, file);
        }

		//if it doesn't exist, create any parent directories that are needed
        if (!file.exists() && createDirIfNeeded)
        {
            File f = file.getParentFile();
            if (f != null)
                f.mkdirs();
        }
        return file;
    }


    private String normalizePath(String path) {
        File f = new File(path);
        return f.getAbsolutePath();
    }

    /**
     *
     * @param path String - the fully qualified path name of the file to check
     * @return boolean - true if the file exists and is accessible, otherwise false
     */
    @Override
	public boolean fileExists(String path) {
        // An empty string counts as "not there" without touching the file system.
        if (path == null || path.length() == 0)
            return false;

        File f = new File(path);
        return f.exists();
    }


    /**
     * Counts every entry, directories included, at every depth. For example, a directory holding
     * one file and a subdirectory with two files gives 1 + 1 + 2 = 4. A path that is missing or is
     * not a directory gives 0.
     */
    @Override
	public int getFileCount(String dirToCount) {
        File dir = new File(dirToCount);
        int count = 0;
        if (dir.exists() && dir.isDirectory()) {
            File[] srcFiles = dir.listFiles();
            // listFiles returns null on an I/O error or when access is denied; this returns the
            // count so far, which is 0 here.
            if (srcFiles == null) {
                return count;
            }
            for (int i = 0; i < srcFiles.length; i++) {
                count++;
                if (srcFiles[i].isDirectory())
                    count += getFileCount(srcFiles[i].getPath());
            }
            return count;
        }
        return count;
    }


    @Override
	public List<String> list(String directory, FilenameFilter filter) {
        return list(directory, filter, false);

    }

    @Override
	public List<String> list(String directory, FilenameFilter filter, boolean recurse) {
        List<String> l = new ArrayList<>();
        File f = new File(directory);

        // When recursing, the filter is applied only to plain files, and every subdirectory is
        // entered whether the filter would accept it or not. The non-recursive branch below passes
        // the filter to listFiles instead, so directories the filter accepts appear in that
        // result.
        if (recurse) {
            String[] filenames = f.list();
			//f.list() can return null when it encounters an error
            if (filenames != null) {
                for (int i = 0; i < filenames.length; i++) {
                    File sub = new File(directory, filenames[i]);
                    if (sub.isDirectory()) {
                        List<String> subfiles = list(sub.getAbsolutePath(), filter, recurse);
                        l.addAll(subfiles);
                    } else {
                        // The filter is called with the file's parent and bare name, as a
                        // FilenameFilter expects, while the list stores the absolute path.
                        if (filter.accept(sub.getParentFile(), sub.getName())) {
                            l.add(sub.getAbsolutePath());
                        }
                    }
                }
            }
            return l;
        }

        File[] files = f.listFiles(filter);

		//f.listFiles() can return null when it encounters an error
        if (files == null)
            return new ArrayList<>(0);

        for (int i = 0; i < files.length; i++) {
            l.add(files[i].getAbsolutePath());
        }
        return l;
    }


    @Override
	public boolean createDirectory(String dirName) {
        if (dirName == null || dirName.length() == 0)
            return false;

		//if the directory already exists, just return true
        File f = new File(dirName);
        // This check comes first because mkdirs returns false for a directory that already exists.
        // If the path exists as a plain file, mkdirs also returns false.
        if (f.exists() && f.isDirectory())
            return true;

		//create the directory and all of its parents
        return f.mkdirs();
    }


    @Override
	public HecFile getUserPreferencesFile(String relativePath) {
        if (relativePath == null)
            return null;

        String fullpath;
        // When RMAIO.getOSType() returns 0, the file goes under "Application Data" in the home
        // directory. Otherwise it sits directly in the home directory.
        if (RMAIO.getOSType() == 0) {
            fullpath = System.getProperty("user.home") + "/Application Data/" +
                relativePath;
        }
        else {
            fullpath = System.getProperty("user.home") + HecFileImpl.separator + relativePath;
        }
        return getFile(fullpath);
    }


    public void addFileListener(HecFile file, FileListener listener) {
        if ((file == null) || (listener == null))
            return;

		//we use a filemonitor, so create it if it does not already exist
        synchronized (this) {
            if (_fileMonitor == null)
                _fileMonitor = new FileMonitor(5000L);

            // The cast requires the HecFile to also be a java.io.File.
            _fileMonitor.addFile((File) file, listener);
        }
    }


    public void removeFileListener(HecFile file, FileListener listener) {
        if (_fileMonitor == null)
            return;

        _fileMonitor.removeListener((File) file, listener);
    }


    public void updateFileTime(HecFileImpl file, long time) {
        if (_fileMonitor == null)
            return;

        _fileMonitor.updateLastModified(file, time);
    }


	/**
	 * recursively delete a folder including its contents
	 * @param path the folder to be deleted
	 * @return true if successful
	 */
    @Override
	public boolean deleteDirectory(File path)
    {
        // Children are removed first because File.delete fails on a directory that is not empty.
        // The result reflects only the final delete of path; failures on children show up only as
        // that delete failing. A plain file is simply deleted, and a missing path returns false.
        if (path.exists())
        {
            File[] files = path.listFiles();
            //listFiles() returns null for plain files or on an error
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        deleteDirectory(files[i]);
                    }
                    else
                    {
                        files[i].delete();
                    }
                }
            }
        }
        return (path.delete());
    }
}
