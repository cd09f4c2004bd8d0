package hec.io;

import hec.heclib.util.HecTime;

/**
 * Names a record in a DSS file by the file and the record's pathname, with an optional time window.
 */
public class DSSIdentifier
{
	private final String _dssFile;
	private final String _pathname;
	private HecTime _start;
	private HecTime _end;

	public DSSIdentifier(String dssFile, String pathname)
	{
		_dssFile = dssFile;
		_pathname = pathname;
	}

	public void setTimeWindow(HecTime start, HecTime end)
	{
		_start = start;
		_end = end;
	}

	/**
	 * @return file:pathname, followed by the time window when one is set
	 */
	@Override
	public String toString()
	{
		String s = _dssFile + ":" + _pathname;
		return _start == null ? s : s + " " + _start + " - " + _end;
	}
}
