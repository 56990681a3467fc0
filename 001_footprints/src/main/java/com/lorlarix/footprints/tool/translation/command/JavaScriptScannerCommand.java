/*
 * Scans JavaScript sources for translations: execute reads the source location and the results
 * file path from the shared configuration and delegates to scanJavaScriptFiles, which does the
 * timed work and owns the error handling. Because the paths are parameters of a protected method,
 * a subclass can run the same scan against other locations.
 */
package com.lorlarix.footprints.tool.translation.command;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.tool.translation.CombinedScannerToolConfiguration;
import com.lorlarix.footprints.tool.translation.JavascriptTranslationScanner;

import org.apache.commons.lang3.time.StopWatch;

public class JavaScriptScannerCommand extends ScannerToolCommand
{
	protected static final Log LOG = LogFactory.getLog();

	public JavaScriptScannerCommand(CombinedScannerToolConfiguration combinedScannerToolConfiguration)
	{
		super(combinedScannerToolConfiguration);
	}

	/**
	 * Returns the status of scanJavaScriptFiles: SUCCESS when the scan completes, FAILURE when it
	 * throws.
	 */
	public int execute()
	{
		String jsSourcePath = getCombinedScannerToolConfiguration().getJavaScriptSourceLocation();
		String jsScannerResultsFilePath = getCombinedScannerToolConfiguration().getJavaScriptResultsFilePath();
		
		return scanJavaScriptFiles(jsSourcePath, jsScannerResultsFilePath);
	}
	
	protected int scanJavaScriptFiles(String sourcePath, String scannerResultsFilePath)
	{
		try
		{
			StopWatch stopwatch = startTimer();
		
			JavascriptTranslationScanner javascriptTranslationScanner = new JavascriptTranslationScanner("_", sourcePath, scannerResultsFilePath);
			
			javascriptTranslationScanner.findTranslations();
			
			reportExecutionTime(stopwatch);

			return SUCCESS;
		}
		catch(Throwable th)
		{
			// Only the Throwable's message is printed here, not its stack trace, so a Throwable
			// with no message shows as "null" after the Details line.
			System.out.println("\nERROR! Could not complete scanning JavaScript files. Details:\n" + th.getMessage());
			return FAILURE;
		}
	}
}
