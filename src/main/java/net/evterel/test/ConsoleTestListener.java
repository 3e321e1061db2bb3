/*
 * Prints JUnit progress to standard output as tests run. Each test gets a start line, then any
 * failure recorded for it, then a finish line with elapsed seconds, and the run ends with a line
 * of totals. The failure and start-time fields hold state for only one test at a time, and
 * testStarted resets them.
 */
package net.evterel.test;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

public class ConsoleTestListener extends RunListener {
	private long _startTime = 0;
	private Failure _failure = null;
	
	public void testAssumptionFailure(Failure f) {
		_failure = f;
	}
	
	/**
	 * Only the latest failure reported for the current test is kept, and testFinished prints it.
	 */
	public void testFailure(Failure f) {
		_failure = f;
	}
	public void testFinished(Description d) {
		if (_failure != null) {
			String mess = _failure.getMessage();
			// Without a message, the full stack trace of the failure's exception is printed
			// instead.
			if (mess != null ) {
				System.out.println("    FAILURE: " + mess);
			} else {
				System.out.print("    EXCEPTION: ");
				_failure.getException().printStackTrace(System.out);
			}
		}
		// Elapsed milliseconds are divided by 1000.0f, so 1500 ms prints as 1.5.
		System.out.println(">>> [finished] " + d.getClassName() + "." + d.getMethodName() + ", time: " + (System.currentTimeMillis() - _startTime) / 1000.0f);
	}

	public void testIgnored(Description d) {
		_failure = null;
		System.out.println("/// [ignored] " + d.getClassName() + "." + d.getMethodName());
	}

	public void testRunFinished(Result result) {
		System.out.println("\n\n[finished] time:"
				+ (result.getRunTime() / 1000.0f) + ", run: "
				+ result.getRunCount() + ", failures: "
				+ result.getFailureCount() + ", ignores: "
				+ result.getIgnoreCount());
	}

	public void testRunStarted(Description d) {
	}

	public void testStarted(Description d) {
		_failure = null;
		System.out.println("<<< [started] " + d.getClassName() + "." + d.getMethodName());
		_startTime  = System.currentTimeMillis();
	}

}
