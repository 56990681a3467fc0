package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * The <code>SleepUtils</code> class provides methods to idle the currently
 * executing thread for a specific number of milliseconds or seconds. It
 * busy-waits in a loop instead of using the {@link Thread#sleep(long)}
 * method, which is more CPU intensive.
 *
 */
public final class SleepUtils {

	// Constants -------------------------------------------------------------

	/**
	 * Defines the number of iterations the idle loop must execute to kill
	 * time to simulate a wait (or sleep).
	 */
	private static final int IDLE_LOOP_COUNT = 100000;

	/**
	 * Milliseconds in a second.
	 */
	private static final int MILLISECONDS_IN_SECONDS = 1000;

	// Variables -------------------------------------------------------------

	/**
	 * Reference to the {@link Log} implementation.
	 */
	private static final Log LOG = LogFactory.getLog();

	// ---------------------------------------------------------- Constructors

	/**
	 * Private constructor to prevent instantiation.
	 */
	private SleepUtils() {
	}

	// --------------------------------------------------------- Public Methods

	// Idling

	/**
	 * Idle for the passed in number of milliseconds.
	 *
	 * @param millisecondsToIdle  The number of milliseconds to idle for.
	 */
	public static void idleMilliseconds(long millisecondsToIdle) {
		// Wall-clock time, so a system clock change during the wait can shorten or stretch it.
		long      startTimeMillis = System.currentTimeMillis();
		long      endTimeMillis   = 0;
		long      idleMillis;
		boolean   doneIdle        = false;

		while (!doneIdle) {
			// Elapsed time is checked only after each batch of 100000 clock reads, so the real
			// wait can overrun the request by up to one batch.
			for (int i = 0; i < IDLE_LOOP_COUNT; i++) {
				endTimeMillis = System.currentTimeMillis();
			}

			idleMillis = endTimeMillis - startTimeMillis;
			// A request of zero or less ends after the first batch.
			if (idleMillis >= millisecondsToIdle) {
				LOG.debug("Requested to idle for {0}ms. Actual idle time was {1}ms.", millisecondsToIdle,
						idleMillis);
				doneIdle = true;
			}
		}
	}

	/**
	 * Idle for the passed in number of milliseconds.
	 *
	 * @param millisecondsToIdle  The number of milliseconds to idle for.
	 */
	public static void idleMilliseconds(int millisecondsToIdle) {
		// Widening to long makes this call the long overload instead of recursing into this one.
		idleMilliseconds(millisecondsToIdle * 1L);
	}

	/**
	 * Idle for the passed in number of seconds.
	 *
	 * @param secondsToIdle  The number of seconds to idle for.
	 */
	public static void idleSeconds(int secondsToIdle) {
		// The product is int arithmetic: more than 2147483 seconds overflows before widening.
		idleMilliseconds(MILLISECONDS_IN_SECONDS * secondsToIdle);
	}
}
