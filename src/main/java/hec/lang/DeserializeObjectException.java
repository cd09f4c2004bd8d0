package hec.lang;

/**
 * Thrown when a serialized object cannot be read back.
 */
public class DeserializeObjectException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public DeserializeObjectException(String message)
	{
		super(message);
	}
}
