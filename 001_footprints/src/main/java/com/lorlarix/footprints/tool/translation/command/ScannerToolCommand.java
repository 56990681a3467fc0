/*
 * Base for the scanner commands: it holds the configuration each command reads its paths and
 * version from, and gives them a timer pair, where startTimer returns a running StopWatch and
 * reportExecutionTime stops it and prints the elapsed time.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;

import org.apache.commons.lang3.time.StopWatch;

public abstract class ScannerToolCommand implements Command
{
	private final CombinedScannerToolConfiguration _combinedScannerToolConfiguration;
	
	public CombinedScannerToolConfiguration getCombinedScannerToolConfiguration()
	{
		return _combinedScannerToolConfiguration;
	}

	public ScannerToolCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		_combinedScannerToolConfiguration = combinedScannerToolConfiguration;
	}
	
	public abstract int execute();
	
	protected StopWatch startTimer()
	{
		StopWatch stopwatch = new StopWatch();
		stopwatch.start();

		return stopwatch;
	}
	
	protected void reportExecutionTime(StopWatch stopwatch)
	{
		// StopWatch throws if stopped when not running, so each watch from startTimer must be
		// reported only once.
		stopwatch.stop();

		System.out.println("\nExecution time: " + stopwatch.toString());
	}
}
