package rma.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for parsing lines, numbers, dates, paths and URLs.
 */
public final class RMAIO
{
	private RMAIO()
	{
	}

	/**
	 * @return the text before the first delim, or the whole line when there is none
	 */
	public static String getType(String line, String delim)
	{
		if (line == null)
		{
			return "";
		}
		int idx = line.indexOf(delim);
		return idx < 0 ? line : line.substring(0, idx);
	}

	/**
	 * @return the text after the first delim, untrimmed, or "" when there is none
	 */
	public static String getParam(String line, String delim)
	{
		if (line == null)
		{
			return "";
		}
		int idx = line.indexOf(delim);
		return idx < 0 ? "" : line.substring(idx + delim.length());
	}

	public static int parseInt(String s)
	{
		return parseInt(s, Integer.MIN_VALUE);
	}

	public static int parseInt(String s, int def)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	/**
	 * @return 0 for Windows 9x, 1 for Windows NT and later, 2 for any other system
	 */
	public static int getOSType()
	{
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (!os.startsWith("windows"))
		{
			return 2;
		}
		return os.contains("95") || os.contains("98") || os.contains("me") ? 0 : 1;
	}

	public static String removeChar(String s, char c)
	{
		return s == null ? null : s.replace(String.valueOf(c), "");
	}

	public static String replace(String s, String from, String to)
	{
		return s == null ? null : s.replace(from, to);
	}

	public static String concatPath(String dir, String name)
	{
		if (dir == null || dir.isEmpty())
		{
			return name;
		}
		boolean dirSep = dir.endsWith("/") || dir.endsWith("\\");
		boolean nameSep = name.startsWith("/") || name.startsWith("\\");
		if (dirSep && nameSep)
		{
			return dir + name.substring(1);
		}
		return dirSep || nameSep ? dir + name : dir + File.separator + name;
	}

	/**
	 * @return the path with every '/' and '\' made the platform's separator
	 */
	public static String parsePathName(String path)
	{
		if (path == null)
		{
			return null;
		}
		return path.replace('\\', '/').replace('/', File.separatorChar);
	}

	public static String getPathNoExtension(String path)
	{
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return dot > sep ? path.substring(0, dot) : path;
	}

	public static long parseDate(String text)
	{
		return parseDate(text, null);
	}

	/**
	 * Parses a date-time of the form ddMMMyyyy HHmm, e.g. "01Jan2024 1200".
	 * @param tz the zone of the text; null for the default zone
	 * @return epoch milliseconds, or Long.MIN_VALUE when the text does not parse
	 */
	public static long parseDate(String text, TimeZone tz)
	{
		if (text == null)
		{
			return Long.MIN_VALUE;
		}
		SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy HHmm", Locale.US);
		format.setLenient(false);
		format.setTimeZone(tz == null ? TimeZone.getDefault() : tz);
		try
		{
			return format.parse(text.trim()).getTime();
		}
		catch (ParseException e)
		{
			return Long.MIN_VALUE;
		}
	}

	/**
	 * @return the "//host[:port]" part of a URL such as "rmi://host:1099/dir/file", without a trailing '/'
	 */
	public static String getHostFromUrl(String url, boolean parsed)
	{
		int start = url.indexOf("//");
		start = start < 0 ? 0 : start;
		int end = url.indexOf('/', start + 2);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}

	/**
	 * @param parsed true to make the path's separators uniform
	 * @return the path after the URL's host, without its leading '/'
	 */
	public static String getFilePathFromUrl(String url, boolean parsed)
	{
		String host = getHostFromUrl(url, false);
		String path = url.substring(url.indexOf(host) + host.length());
		path = path.startsWith("/") ? path.substring(1) : path;
		return parsed ? parsePathName(path) : path;
	}
}
