package hec.server;

import java.io.File;
import java.util.Vector;

/**
 * The server side of one file served to remote users: the file itself, who owns it, who locks it and who
 * is called back about it.
 */
public class RmiFileImpl extends File
{
    protected String _owner;
    protected String _relativePath;
    protected String _lockedBy;
    protected String _editLockedBy;
    /** whether writes should go to a temporary file first; a subclass that writes in place clears it */
    protected boolean _writeToTmp = true;
    /** the users that hold a reference to this file */
    protected Vector _refCount = new Vector();
    protected Vector _callBackObjects = new Vector();

    /**
     * @param owner        the user the file is served for
     * @param fileName     the path of the file on this machine
     * @param relativePath the name the users know the file by
     */
    public RmiFileImpl(String owner, String fileName, String relativePath)
    {
        super(fileName);
        _owner = owner;
        _relativePath = relativePath;
    }

    public String getFileName()
    {
        return _relativePath;
    }

    public String getTruePath()
    {
        return getAbsolutePath();
    }

    public String getUser()
    {
        return _owner;
    }

    public String getLockedBy()
    {
        return _lockedBy;
    }

    public String getEditLockedBy()
    {
        return _editLockedBy;
    }

    public int getCallBackCount()
    {
        return _callBackObjects.size();
    }
}
