/*
 * Runs the analytics report scan as one timed step: it reads the analytics source location, the
 * scanner results location and the product version from the shared configuration and passes them,
 * in that order, to a new AnalyticsScannerTool, then prints the elapsed time.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.translation.AnalyticsScannerTool;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;

import org.apache.commons.lang3.time.StopWatch;

public class AnalyticsScannerCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public AnalyticsScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();

			String scannerResultsLocation = getCombinedScannerToolConfiguration().getScannerResultsLocation();
			String analyticsSourceLocation = getCombinedScannerToolConfiguration().getAnalyticsSourceLocation();
			String applicationVersion = getCombinedScannerToolConfiguration().getProductVersion();
			
			AnalyticsScannerTool analyticsScannerTool = new AnalyticsScannerTool();
			analyticsScannerTool.scanReportFiles(analyticsSourceLocation, scannerResultsLocation, applicationVersion);
			
			// Reached only when the scan returns normally, so a failed run prints no execution
			// time.
			reportExecutionTime(stopwatch);
		
			return SUCCESS;
		}
		catch(Throwable th)
		{
			// Any Throwable, errors included, ends here; the stack trace goes to standard output
			// rather than LOG, and FAILURE is returned in place of SUCCESS.
			System.out.println("\nERROR! Could not complete analytics scanning. Details:\n" + StackUtils.getStackTrace(th));
			return FAILURE;
		}
	}
}
