package hec.data;

/**
 * Thrown for a data set value that is not known, such as an unknown parameter name.
 */
public class DataSetIllegalArgumentException extends IllegalArgumentException
{
	private static final long serialVersionUID = 1L;

	public DataSetIllegalArgumentException(String message)
	{
		super(message);
	}
}
