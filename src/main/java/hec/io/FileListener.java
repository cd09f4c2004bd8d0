package hec.io;

import java.io.File;

/**
 * Told by a FileMonitor when a watched file's last-modified time changes.
 */
public interface FileListener
{
	void fileChanged(File file);
}
