package hec.rmi;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Looks remote objects up by their "//host[:port]/name" URLs in an RMI registry.
 */
public final class Naming
{
	private Naming()
	{
	}

	public static Remote lookup(String url) throws NotBoundException, MalformedURLException, RemoteException
	{
		return java.rmi.Naming.lookup(url);
	}
}
