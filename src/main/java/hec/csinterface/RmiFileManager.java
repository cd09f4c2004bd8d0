package hec.csinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

import hec.io.Identifier;

/**
 * The application's remote file service; the application hands an implementation in.
 */
public interface RmiFileManager extends Remote
{
	/**
	 * @return the opened file, or null when it cannot be opened
	 */
	Identifier openFile(String caller, Identifier file) throws RemoteException;

	Identifier newFile(String caller, Identifier file) throws RemoteException;

	boolean fileExists(String path) throws RemoteException;
}
