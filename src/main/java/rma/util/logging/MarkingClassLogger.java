/*
 * Wraps a java.util.logging Logger named after a marker class and offers a fluent per-level API:
 * pick a level with atSevere through atFine, optionally attach a cause, then log. Each level call
 * returns a fresh Api, so a cause set on one does not carry over to later calls. Formatted
 * messages resolve Flogger LazyArg arguments only when the level is enabled.
 */
package rma.util.logging;

import com.google.common.flogger.LazyArg;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A logger named after a marker class, so that a level can be set per marker.
 */
public final class MarkingClassLogger
{
	private final Logger _logger;

	private MarkingClassLogger(Logger logger)
	{
		_logger = logger;
	}

	public static MarkingClassLogger forMarkingClass(Class<?> marker)
	{
		return new MarkingClassLogger(Logger.getLogger(marker.getName()));
	}

	public Api atSevere()
	{
		return new Api(Level.SEVERE);
	}

	public Api atWarning()
	{
		return new Api(Level.WARNING);
	}

	public Api atInfo()
	{
		return new Api(Level.INFO);
	}

	public Api atFine()
	{
		return new Api(Level.FINE);
	}

	public final class Api
	{
		private final Level _level;
		private Throwable _cause;

		private Api(Level level)
		{
			_level = level;
		}

		public Api withCause(Throwable cause)
		{
			_cause = cause;
			return this;
		}

		public boolean isEnabled()
		{
			return _logger.isLoggable(_level);
		}

		public void log()
		{
			log("");
		}

		public void log(String message)
		{
			if (isEnabled())
			{
				LogRecord logRecord = new LogRecord(_level, message);
				logRecord.setLoggerName(_logger.getName());
				logRecord.setThrown(_cause);
				_logger.log(logRecord);
			}
		}

		public void log(String format, Object... args)
		{
			if (isEnabled())
			{
				for (int i = 0; i < args.length; i++)
				{
					// Evaluated only when the level is enabled, and written back into the caller's
					// array.
					args[i] = args[i] instanceof LazyArg ? ((LazyArg<?>) args[i]).evaluate() : args[i];
				}
				log(String.format(format, args));
			}
		}
	}
}
