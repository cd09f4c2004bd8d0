/*
 * Checks PeriodicLogger in two ways. A direct run() must publish the MESSAGE_PROPERTY system
 * property's value to the logger named after the class. shutdown() must let its executor
 * terminate. The executor is read by reflection from the private _execService field, so renaming
 * that field breaks the second test.
 */
package hec.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class PeriodicLoggerTest
{
	private static ScheduledExecutorService executorOf(PeriodicLogger periodicLogger) throws ReflectiveOperationException
	{
		Field field = PeriodicLogger.class.getDeclaredField("_execService");
		field.setAccessible(true);
		return (ScheduledExecutorService) field.get(periodicLogger);
	}

	@Test
	void logsTheMessage() throws Exception
	{
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler()
		{
			@Override
			public void publish(LogRecord logRecord)
			{
				records.add(logRecord);
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		Logger logger = Logger.getLogger(PeriodicLogger.class.getName());
		logger.addHandler(handler);
		// The property is set before runAtFixedRate, so the message is in place whether it is read
		// at creation or on each run.
		System.setProperty(PeriodicLogger.MESSAGE_PROPERTY, "still alive");
		PeriodicLogger periodicLogger = PeriodicLogger.runAtFixedRate(true);
		try
		{
			periodicLogger.run();
			// Only the last record is checked, so the result does not depend on how many records
			// reached the handler before this run.
			assertEquals("still alive", records.get(records.size() - 1).getMessage());
		}
		finally
		{
			logger.removeHandler(handler);
			System.clearProperty(PeriodicLogger.MESSAGE_PROPERTY);
			// Shutting down in finally keeps the executor's thread from outliving the test.
			periodicLogger.shutdown();
		}
	}

	@Test
	void shutdownDropsThePendingRun() throws Exception
	{
		PeriodicLogger periodicLogger = PeriodicLogger.runAtFixedRate(false);
		periodicLogger.shutdown();
		// awaitTermination returns true only if the executor finished within five seconds, so the
		// pending run must have been dropped rather than waited for.
		assertTrue(executorOf(periodicLogger).awaitTermination(5, TimeUnit.SECONDS));
	}
}
