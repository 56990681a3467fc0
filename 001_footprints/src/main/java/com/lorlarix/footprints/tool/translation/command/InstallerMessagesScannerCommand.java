/*
 * Runs the scan of installer message properties files as one timed step, taking the installer
 * messages source location and the scanner results location from the shared configuration; no
 * product version is passed to this scan. Start and completion banners bracket the scan on
 * standard output.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;
import com.lorlarix.footprints.tool.translation.InstallerMessagesScannerTool;

import org.apache.commons.lang3.time.StopWatch;

public class InstallerMessagesScannerCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public InstallerMessagesScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();
			
			InstallerMessagesScannerTool scanner = new InstallerMessagesScannerTool();

			String installerLocation = getCombinedScannerToolConfiguration().getInstallerMessagesSourceLocation();
			String scannerResultsLocation = getCombinedScannerToolConfiguration().getScannerResultsLocation();
			
			System.out.println("\nStarting to scan installer message properties files...\n");

			scanner.scanInstallerMessagePropertiesFiles(installerLocation, scannerResultsLocation);
			
			// Printed only if the scan returned normally; on a Throwable the catch prints the
			// stack trace instead and returns FAILURE.
			System.out.println("\nInstaller message scan completed.");
			
			reportExecutionTime(stopwatch);

			return SUCCESS;
		}
		catch(Throwable th)
		{
			System.out.println("\nERROR! Could not complete installer messages scanning. Details:\n" + StackUtils.getStackTrace(th));
			return FAILURE;
		}
	}
}
