/*
 * Runs the scan of Java classes for translatable strings as one timed step. The scanner results
 * location and the product version are read from the shared configuration and passed to a new
 * JavaStringsScannerTool with the location first, the reverse of the order the error code and enum
 * commands use. On any Throwable the stack trace goes to standard output and FAILURE is returned.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;
import com.lorlarix.footprints.tool.translation.JavaStringsScannerTool;

import org.apache.commons.lang3.time.StopWatch;

public class JavaStringsScannerCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public JavaStringsScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();
			
			JavaStringsScannerTool scanner = new JavaStringsScannerTool();

			String applicationVersion = getCombinedScannerToolConfiguration().getProductVersion();
			String scannerResultsLocation = getCombinedScannerToolConfiguration().getScannerResultsLocation();
			
			scanner.scanJavaClassesForTranslatableStrings(scannerResultsLocation, applicationVersion);
			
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
