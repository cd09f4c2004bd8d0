package hec.io;

/**
 * The path a HecFileImpl is made for.
 */
public class FilePath
{
	private final String _path;

	public FilePath(String path)
	{
		_path = path;
	}

	public String getPath()
	{
		return _path;
	}
}
