package hec.appInterface;

/**
 * Holds what the embedding application hands in: the application, its workspace and its frame.
 * Each is null until the application sets it.
 */
public final class AppDaddy
{
	private static App _app;
	private static Workspace _workspace;
	private static Object _frame;

	private AppDaddy()
	{
	}

	public interface App
	{
		void postError(String message, String title);
	}

	public interface Workspace
	{
		String getWorkspacePath();
	}

	public static App getApp()
	{
		return _app;
	}

	public static void setApp(App app)
	{
		_app = app;
	}

	public static Workspace getWorkspace()
	{
		return _workspace;
	}

	public static void setWorkspace(Workspace workspace)
	{
		_workspace = workspace;
	}

	public static Object getFrame()
	{
		return _frame;
	}

	public static void setFrame(Object frame)
	{
		_frame = frame;
	}
}
