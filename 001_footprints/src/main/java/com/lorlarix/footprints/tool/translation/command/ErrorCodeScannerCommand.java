/*
 * Runs the error code scan as one timed step: the product version and the scanner results location
 * come from the shared configuration and go to scanErrorCodesToXML on a new ErrorCodeScannerTool,
 * version first. The tool is constructed inside the try, so a failure while building it is
 * reported the same way as a failing scan: stack trace to standard output and FAILURE returned.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;
import com.lorlarix.footprints.tool.translation.ErrorCodeScannerTool;

import org.apache.commons.lang3.time.StopWatch;

public class ErrorCodeScannerCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public ErrorCodeScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();
			
			ErrorCodeScannerTool scanner = new ErrorCodeScannerTool();

			String applicationVersion = getCombinedScannerToolConfiguration().getProductVersion();
			String scannerResultsLocation = getCombinedScannerToolConfiguration().getScannerResultsLocation();
			
			scanner.scanErrorCodesToXML(applicationVersion, scannerResultsLocation);
			
			reportExecutionTime(stopwatch);
			
			return SUCCESS;
		}
		catch(Throwable th)
		{
			System.out.println("\nERROR! Could not complete Error Codes scanning. Details:\n" + StackUtils.getStackTrace(th));
			return FAILURE;
		}
	}
}
