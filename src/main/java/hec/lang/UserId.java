package hec.lang;

/**
 * The id of the user running the code.
 */
public final class UserId
{
	private UserId()
	{
	}

	public static String getUserId()
	{
		return System.getProperty("user.name");
	}
}
