/*
 * Runs the scan of configuration setting specification classes as one timed step, reading the
 * product version and the results file path from the shared configuration and calling the static
 * scanner tool with them. This command takes its own results file path rather than the shared
 * scanner results location. Any Throwable is caught, its stack trace is printed to standard
 * output, and FAILURE is returned in place of SUCCESS.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.ConfigurationSettingSpecificationScannerTool;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;

import org.apache.commons.lang3.time.StopWatch;

public class ConfigurationSettingSpecificationScannerCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public ConfigurationSettingSpecificationScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();

			String applicationVersion = getCombinedScannerToolConfiguration().getProductVersion();
			String scannerResultsFilePath = getCombinedScannerToolConfiguration().getConfigurationSettingSpecificationResultsFilePath();
			
			// Test classes are left out; the path and the version come from configuration.
			ConfigurationSettingSpecificationScannerTool.scanConfigurationSettingSpecificationClasses(scannerResultsFilePath, false, applicationVersion);
			
			// Only reached after the scan returns; a throwing scan skips the timing report.
			reportExecutionTime(stopwatch);

			return SUCCESS;
		}
		catch(Throwable th)
		{
			System.out.println("\nERROR! Could not complete scanning configuration setting specification classes. Details:\n" + StackUtils.getStackTrace(th));
			return FAILURE;
		}
	}
}
