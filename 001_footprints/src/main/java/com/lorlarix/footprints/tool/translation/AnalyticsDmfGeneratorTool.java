/*
 * Reads the input and output directories plus an optional language choice from the command line,
 * and passes them to AnalyticsTranslationsExportHelper.exportToDmfFiles. The editor TMF location
 * is not an option here; it is always the parent of the input directory. main creates an instance
 * and calls run. Any problem, including a missing required option, reaches main as a Throwable and
 * ends the process with status 1. Otherwise the process ends with status 0.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class AnalyticsDmfGeneratorTool {

	private static final Log LOG = LogFactory.getLog();
	private static final String PROGRAM_NAME = AnalyticsDmfGeneratorTool.class.getCanonicalName();
	private static final String INPUT_LOCATION_ARG = "inputlocation";
	private static final String OUTPUT_LOCATION_ARG = "outputlocation";
	private static final String LANG_CODE_ARG = "lang";
	private static final String ALL_LANG_ARG = "all";
	/**
	 * The same array drives both argument parsing and the usage text in every error, so an option
	 * added here is accepted and documented at once.
	 */
	private static final CommandLineOption[] CMD_LINE_OPTIONS = {
		new CommandLineOption(
                INPUT_LOCATION_ARG,
				 "You must supply location to process. " +
                        "This directory should contain subdirectories" +
                        "named with the locale code of the language pack files they contain.",
                false,
                true
		),
		new CommandLineOption(
                OUTPUT_LOCATION_ARG,
				 "You must supply location where to create the generated " +
                        "Service Analytic's translations files.",
                false,
                true
		),
		new CommandLineOption(
                LANG_CODE_ARG,
				 "You can specify a language code to process. If no code is specified, en_US will be processed by default",
                false,
                true
		),
		new CommandLineOption(
                ALL_LANG_ARG,
				"Instead of 'lang', You can specify 'all' to generate DMF files for all languages contained in the language pack.",
                false,
                false
		)
	};


	/**
	 * Protected default constructor.
	 */
	protected AnalyticsDmfGeneratorTool() {
		// Do Nothing
	}


	/**
	 * Throwable is caught, so errors as well as exceptions give exit status 1. The final
	 * System.exit(0) is reached only when run returns normally.
	 */
	public static void main(String[] args)  {
		try {
			AnalyticsDmfGeneratorTool dmfGenerator = new AnalyticsDmfGeneratorTool();
			dmfGenerator.run(args);
		} catch (Throwable th) {
			System.out.println("\nERROR! Could not generate Service Analytics' translation files. Details:");
			th.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}


	/**
	 * A null or empty argument array gives a TranslationToolException carrying the usage text. A
	 * missing inputlocation or outputlocation gives a plain Exception with the same text. Only the
	 * first value of each option is used.
	 */
	protected void run(String[] args) throws Exception {

		System.out.println("\nStarting Analytics DMF Generator Tool...\n");

		if(args == null || args.length == 0) {
			throw new TranslationToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}

		Map<String,List<String>> options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);

		if(!options.keySet().contains(INPUT_LOCATION_ARG)) {
			throw new Exception(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}
		String inputLocation = options.get(INPUT_LOCATION_ARG).get(0);

		if(!options.keySet().contains(OUTPUT_LOCATION_ARG)) {
			throw new Exception(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}
		String outputLocation = options.get(OUTPUT_LOCATION_ARG).get(0);

		// Editor TMF files are expected in the parent directory of the input location
		String editorTmfsLocation = inputLocation + File.separator + "..";

		// The "all" option counts by presence alone. options.get returns null when the parsed map
		// has no lang entry, and that null is passed to the helper unchanged.
		boolean isAllLocales = options.keySet().contains(ALL_LANG_ARG);
		List<String> locales = options.get(LANG_CODE_ARG);

		AnalyticsTranslationsExportHelper analyticsTranslationsHelper = new AnalyticsTranslationsExportHelper();
		analyticsTranslationsHelper.exportToDmfFiles(
							inputLocation,
							outputLocation,
							editorTmfsLocation,
							isAllLocales,
							locales
							);
	}

}
