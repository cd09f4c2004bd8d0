package hec.lang;

/**
 * Turns a name into the form used for it in a workspace.
 */
public final class WorkspaceNameFactory
{
	private WorkspaceNameFactory()
	{
	}

	/**
	 * @return the name trimmed, with characters that a file name cannot hold replaced by '_'; null for null
	 */
	public static String getWorkspaceName(String name)
	{
		return name == null ? null : name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
