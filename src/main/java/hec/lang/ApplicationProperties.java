package hec.lang;

/**
 * Where the application is installed: the application-home variable, read as a system property or,
 * when that is not set, from the environment.
 */
public final class ApplicationProperties
{
	private static final String APP_HOME_VARIABLE = "CWMS_HOME";

	private ApplicationProperties()
	{
	}

	public static String getAppHomeVariable()
	{
		return APP_HOME_VARIABLE;
	}

	/**
	 * @return the application home, or null when it is not set
	 */
	public static String getAppHome()
	{
		return System.getProperty(APP_HOME_VARIABLE, System.getenv(APP_HOME_VARIABLE));
	}
}
