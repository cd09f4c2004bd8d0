package hec.io;

import java.io.Serializable;
import java.util.Vector;

/**
 * What a served file reports about itself: its names, its locks, its users and callbacks.
 */
public class RmiFileInfo implements Serializable
{
	public String fileName;
	public String lockedBy;
	public String editLockedBy;
	public String truePath;
	public String user;
	public int callbackCnt;
	public int refCount;
	/** the endpoints of the callback objects */
	public Vector callbacks;
	public Vector referenceUsers;
}
