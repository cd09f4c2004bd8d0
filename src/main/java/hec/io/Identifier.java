package hec.io;

import java.io.Serializable;

/**
 * Names a file by its path; passed to and returned by the remote file manager.
 */
public class Identifier implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String _path;

	public Identifier(String path)
	{
		_path = path;
	}

	/**
	 * @return the FileManager's HecFile for this path
	 */
	public HecFile getFile()
	{
		return FileManagerImpl.getFileManager().getFile(_path);
	}
}
