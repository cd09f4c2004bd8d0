package hec.io;

/**
 * The errors a file-offset search returns in place of an offset, each as a distinct negative code.
 */
public enum FileOffsetError
{
	INVALID_ARGUMENTS(-1),
	UNKNOWN(-2),
	IO_EXCEPTION(-3),
	SPECIFIED_DATA_NOT_FOUND(-5);

	private final int _errorCode;

	FileOffsetError(int errorCode)
	{
		_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return _errorCode;
	}
}
