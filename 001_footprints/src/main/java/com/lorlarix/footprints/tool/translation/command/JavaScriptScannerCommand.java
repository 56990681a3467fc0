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
	 * Returns SUCCESS whatever happens in scanJavaScriptFiles, because that method catches its own
	 * failures.
	 */
	public int execute()
	{
		String jsSourcePath = getCombinedScannerToolConfiguration().getJavaScriptSourceLocation();
		String jsScannerResultsFilePath = getCombinedScannerToolConfiguration().getJavaScriptResultsFilePath();
		
		scanJavaScriptFiles(jsSourcePath, jsScannerResultsFilePath);

		return SUCCESS;
	}
	
	protected void scanJavaScriptFiles(String sourcePath, String scannerResultsFilePath)
	{
		try
		{
			StopWatch stopwatch = startTimer();
		
			// The "_" argument is a fixed literal. Only the source and result paths come from
			// configuration.
			JavascriptTranslationScanner javascriptTranslationScanner = new JavascriptTranslationScanner("_", sourcePath, scannerResultsFilePath);
			
			javascriptTranslationScanner.findTranslations();
			
			reportExecutionTime(stopwatch);
		}
		catch(Throwable th)
		{
			// Only the message is printed, not the stack trace. A null message prints as "null".
			System.out.println("\nERROR! Could not complete scanning JavaScript files. Details:\n" + th.getMessage());
		}
	}
}
