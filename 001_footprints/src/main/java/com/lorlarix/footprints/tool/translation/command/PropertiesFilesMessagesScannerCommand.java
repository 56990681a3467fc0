/*
 * Processes four groups of properties-file messages in a fixed order, installer, instance
 * analyzer, migration export and migration restore, each described by a
 * PropertiesFilesMessagesInfo built from the shared configuration. For each group a fresh
 * PropertiesFilesMessagesScannerTool either scans the messages or generates property files for the
 * configured locales, chosen by the mode given to the constructor. The steps share one try, so a
 * failure in any group stops the later groups and the whole command returns FAILURE.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;
import com.lorlarix.footprints.tool.translation.InstallerMessagesInfo;
import com.lorlarix.footprints.tool.translation.InstanceAnalyzerMessagesInfo;
import com.lorlarix.footprints.tool.translation.MigrationExportMessagesInfo;
import com.lorlarix.footprints.tool.translation.MigrationRestoreMessagesInfo;
import com.lorlarix.footprints.tool.translation.PropertiesFilesMessagesInfo;
import com.lorlarix.footprints.tool.translation.PropertiesFilesMessagesScannerTool;

import java.io.PrintStream;

import org.apache.commons.lang3.time.StopWatch;

public class PropertiesFilesMessagesScannerCommand extends ScannerToolCommand
{
	/**
	 * Captured once when the class loads, so a later System.setOut does not redirect this
	 * command's own messages; the timing line from reportExecutionTime still goes through
	 * System.out.
	 */
	private static PrintStream _SystemOut = System.out;

	private boolean _isScanMode;

	public PropertiesFilesMessagesScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration, boolean isGeneratePropertiesMode)
	{
		super(combinedScannerToolConfiguration);

		// The flag is stored inverted: passing false for isGeneratePropertiesMode selects scan
		// mode, true selects property file generation.
		_isScanMode = !isGeneratePropertiesMode;
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();
			
			PropertiesFilesMessagesInfo propertiesFilesMessagesInfo = null;

			propertiesFilesMessagesInfo = new InstallerMessagesInfo(getCombinedScannerToolConfiguration());
			executeScannerTool(propertiesFilesMessagesInfo);

			propertiesFilesMessagesInfo = new InstanceAnalyzerMessagesInfo(getCombinedScannerToolConfiguration());
			executeScannerTool(propertiesFilesMessagesInfo);

			propertiesFilesMessagesInfo = new MigrationExportMessagesInfo(getCombinedScannerToolConfiguration());
			executeScannerTool(propertiesFilesMessagesInfo);

			propertiesFilesMessagesInfo = new MigrationRestoreMessagesInfo(getCombinedScannerToolConfiguration());
			executeScannerTool(propertiesFilesMessagesInfo);

			_SystemOut.println("\nCompleted processing properties files messages.");
			
			reportExecutionTime(stopwatch);

			return SUCCESS;
		}
		catch(Throwable th)
		{
			_SystemOut.println("\nERROR! Could not complete scanning properties files. Details:\n" + StackUtils.getStackTrace(th));
			return FAILURE;
		}
	}	
	
	private void executeScannerTool(PropertiesFilesMessagesInfo propertiesFilesMessagesInfo) throws Exception
	{
		PropertiesFilesMessagesScannerTool scanner = new PropertiesFilesMessagesScannerTool(propertiesFilesMessagesInfo);

		if(_isScanMode)
			scanner.scanPropertiesFilesMessages();
		else
			scanner.generatePropertyFilesForConfiguredLocales();
	}
}
