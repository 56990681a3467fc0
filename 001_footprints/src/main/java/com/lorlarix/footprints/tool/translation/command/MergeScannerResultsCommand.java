/*
 * Merges the individual scanner result files into one output as a timed step: the list of result
 * file names and the merged results location come from the shared configuration and are handed to
 * a new TranslationExportMergeTool, destination first. Any Throwable is reported with its stack
 * trace on standard output and turns into FAILURE; the timing line is then not printed.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;
import com.lorlarix.footprints.tool.translation.TranslationExportMergeTool;

import java.util.List;

import org.apache.commons.lang3.time.StopWatch;

public class MergeScannerResultsCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public MergeScannerResultsCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	public int execute()
	{
		try
		{
			StopWatch stopwatch = startTimer();

			// The list is passed on as the configuration returns it; this command does no
			// filtering or existence checks of its own.
			List<String> resultsFilePaths = getCombinedScannerToolConfiguration().getScannerResultFileNames();
			String mergedScannerResultsLocation = getCombinedScannerToolConfiguration().getMergedScannerResultsLocation();
			
			TranslationExportMergeTool translationExportMergeTool = new TranslationExportMergeTool();
			translationExportMergeTool.merge(mergedScannerResultsLocation, resultsFilePaths);
			
			reportExecutionTime(stopwatch);
		
			return SUCCESS;
		}
		catch(Throwable th)
		{
			System.out.println("\nERROR! Could not complete merging of scanner result files. Details:\n" + StackUtils.getStackTrace(th));
			return FAILURE;
		}
	}
}
