package hec.io;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Polls the last-modified times of watched files on a daemon thread and tells each file's listeners
 * when the time differs from the one last recorded.
 */
public class FileMonitor
{
	private final Map<File, Long> _lastModified = new HashMap<>();
	private final Map<File, List<FileListener>> _listeners = new HashMap<>();

	public FileMonitor(long pollMillis)
	{
		Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory())
				.scheduleWithFixedDelay(this::poll, pollMillis, pollMillis, TimeUnit.MILLISECONDS);
	}

	public synchronized void addFile(File file, FileListener listener)
	{
		_lastModified.putIfAbsent(file, file.lastModified());
		_listeners.computeIfAbsent(file, f -> new ArrayList<>()).add(listener);
	}

	public synchronized void removeListener(File file, FileListener listener)
	{
		List<FileListener> listeners = _listeners.get(file);
		if (listeners != null && listeners.remove(listener) && listeners.isEmpty())
		{
			_listeners.remove(file);
			_lastModified.remove(file);
		}
	}

	/**
	 * Records time as the file's known last-modified time, so only a change after it is reported.
	 */
	public synchronized void updateLastModified(File file, long time)
	{
		_lastModified.computeIfPresent(file, (f, t) -> time);
	}

	private void poll()
	{
		List<Runnable> calls = new ArrayList<>();
		synchronized (this)
		{
			for (Map.Entry<File, Long> entry : _lastModified.entrySet())
			{
				File file = entry.getKey();
				long time = file.lastModified();
				if (time != entry.getValue())
				{
					entry.setValue(time);
					for (FileListener listener : _listeners.get(file))
					{
						calls.add(() -> listener.fileChanged(file));
					}
				}
			}
		}
		// Listeners are called outside the lock so they may add or remove listeners themselves.
		calls.forEach(Runnable::run);
	}
}
