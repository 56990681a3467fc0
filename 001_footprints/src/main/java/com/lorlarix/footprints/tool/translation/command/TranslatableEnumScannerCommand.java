/*
 * Runs the translatable enum scan as one timed step: the product version and the scanner results
 * location come from the shared configuration and go to scan on a new TranslatableEnumScannerTool,
 * version first. A Throwable from building the tool or from the scan prints its stack trace to
 * standard output and yields FAILURE, and the timing line is then skipped.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;
import com.lorlarix.footprints.tool.translation.TranslatableEnumScannerTool;

import org.apache.commons.lang3.time.StopWatch;

public class TranslatableEnumScannerCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public TranslatableEnumScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();
			
			TranslatableEnumScannerTool scanner = new TranslatableEnumScannerTool();

			String applicationVersion = getCombinedScannerToolConfiguration().getProductVersion();
			String scannerResultsLocation = getCombinedScannerToolConfiguration().getScannerResultsLocation();
			
			scanner.scan(applicationVersion, scannerResultsLocation);
			
			reportExecutionTime(stopwatch);

			return SUCCESS;
		}
		catch(Throwable th)
		{
			System.out.println("\nERROR! Could not complete scanning Java classes. Details:\n" + StackUtils.getStackTrace(th));
			return FAILURE;
		}
	}
}
