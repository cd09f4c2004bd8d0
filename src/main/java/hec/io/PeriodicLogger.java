/*
 * Logs the value of the PeriodicLogger.message system property at INFO level at each quarter hour,
 * on one scheduled thread. runAtFixedRate creates the executor, using daemon threads when asked,
 * and schedules the first run. After logging, each run schedules itself again for the next
 * quarter-hour mark. This makes a chain of one-shot tasks that follow the wall clock instead of a
 * fixed-period timer. shutdown stops the executor, and with it the chain.
 */
package hec.io;

import com.google.common.flogger.FluentLogger;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class to produce an INFO level message on a regular cadence of 15 minutes.
 * 
 * This class will send the content of the system property {@link PeriodicLogger#MESSAGE_PROPERTY}
 * (defaults to empty string) every 15 minutes. 
 * 
 * Usage:
 * {@code  PeriodicLogger.runAtFixedRate(isDaemon);}
 * 
 * Typically an app should construct this only once.
 * 
 *
 */
public final class PeriodicLogger extends TimerTask {
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
	
	public static final String RUN_PROPERTY = "PeriodicLogger.run";
	private static final long MILLISECONDS_IN_SECOND = 1000;
	private static final long SECONDS_IN_MINUTE = 60;
	private static final long MILLIS_IN_MINUTE = MILLISECONDS_IN_SECOND * SECONDS_IN_MINUTE;
	public static final String MESSAGE_PROPERTY = "PeriodicLogger.message";
	private final ScheduledExecutorService _execService;
	
	private PeriodicLogger(ScheduledExecutorService execService) {
		_execService = execService;
	}
	
	@Override
	public void run() {
		LOGGER.atInfo().log(System.getProperty(MESSAGE_PROPERTY, ""));
		// Rescheduling from inside run keeps the chain going. If the executor has been shut down,
		// the next run is not scheduled.
		schedule(this, _execService);
	}
	
	public void shutdown() {
		_execService.shutdownNow();
	}
	
	public static PeriodicLogger runAtFixedRate(boolean isDaemon) {
		final ScheduledExecutorService singleThreadScheduledExecutor;
		if (isDaemon) { 
			singleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		} else {
			singleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		PeriodicLogger periodicLogger = new PeriodicLogger(singleThreadScheduledExecutor);
		schedule(periodicLogger, singleThreadScheduledExecutor);
		return periodicLogger;
	}

	/**
	 * This is just a bunch of time math calculated on start up and every 15 minutes thereafter
	 * for every instance of this class.
	 * 
	 * @param periodicLogger  Instance of this class that needs to be rescheduled after it's 
	 * 					periodic run 
	 * @param singleThreadScheduledExecutor Specific instance of executor for that specific 
	 * 					instance.
	 * 
	 */
	private static void schedule(PeriodicLogger periodicLogger, ScheduledExecutorService singleThreadScheduledExecutor) {
		final LocalDateTime now = LocalDateTime.now();
		LOGGER.atFine().log("Current time is %s", now);
		// round minutes up to a 15 minute quanta. ex. 17 minutes becomes 30 min mark
		int mins = now.getMinute();
		// Integer division moves up to the next quarter-hour mark, even from an exact mark: minute
		// 17 gives (32 / 15) * 15 = 30, minute 15 gives 30, and minute 45 gives 60.
		mins = (mins + 15) / 15 * 15;
		// Calculated minutes
		LOGGER.atFine().log("Calculated minutes: %s", mins);
		// This should never need to exceed 24
		int hour = now.getHour();
		// A result of 60 becomes minute 0 of the next hour. For example, 23:50 gives hour 24,
		// which the next block turns into hour 0 of the following day.
		if (mins == 60) {
			mins = 0;
			if (hour < 24) {
				hour++;
			}
		}
		boolean incrementDay = false;
		if (hour == 24) {
			LOGGER.atFine().log("Hour is 24, crossing the midnight boundary. Resetting hour to 0, incrementing day.");
			incrementDay = true;
			hour = 0;
		}
		LOGGER.atFine().log("Calculated hour: %s", hour);
		
		// Only the hour, minute, second and nanosecond of the first reading are replaced, so the
		// date part comes from the same reading as the hour.
		LocalDateTime timeToRun = now;
		timeToRun = timeToRun.withHour(hour);
		timeToRun = timeToRun.withMinute(mins);
		timeToRun = timeToRun.withSecond(0);
		timeToRun = timeToRun.withNano(0);
			
		if (incrementDay) {
			timeToRun = timeToRun.plusDays(1);
		}
		LOGGER.atFine().log("Calculated time to run: %s", timeToRun);
		// The delay is measured from the first reading of the clock. Because the target is always
		// a later quarter-hour mark, it is at most about 15 minutes.
		final long delay = ChronoUnit.MILLIS.between(now, timeToRun);
		LOGGER.atFine().log("Delay: %s", delay);
		if (delay < 1) {
			LOGGER.atWarning().log("Warning: Delay %s is less than 1ms! Scheduling start time is %s and calculated time is %s",
					delay, now, timeToRun);
		}
		singleThreadScheduledExecutor.schedule(periodicLogger, delay, TimeUnit.MILLISECONDS);
		LOGGER.atFine().log("Logger scheduled to run in %s ms.", delay);
	}
}
