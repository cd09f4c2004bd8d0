package hec.io;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so that an executor's threads do not keep the JVM alive.
 */
public final class DaemonThreadFactory implements ThreadFactory
{
	private final ThreadFactory _delegate = Executors.defaultThreadFactory();

	@Override
	public Thread newThread(Runnable runnable)
	{
		Thread thread = _delegate.newThread(runnable);
		thread.setDaemon(true);
		return thread;
	}
}
