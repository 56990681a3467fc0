/*
 * Command-line entry point that takes a scanner configuration file path from the "configuration"
 * option, loads it, and runs a fixed sequence of scanner commands over the code base, adding up
 * the error count each one returns. Every scanner runs even when an earlier one reports errors.
 * The merge step then runs only if the configuration does not skip it and the summed count is
 * zero. Otherwise the count is printed. Any throwable that reaches the outer handler ends the
 * process with status 1, while normal completion ends it with status 0.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;
import com.lorlarix.footprints.tool.translation.command.AnalyticsScannerCommand;
import com.lorlarix.footprints.tool.translation.command.ConfigurationSettingSpecificationScannerCommand;
import com.lorlarix.footprints.tool.translation.command.ErrorCodeScannerCommand;
import com.lorlarix.footprints.tool.translation.command.JavaScriptScannerCommand;
import com.lorlarix.footprints.tool.translation.command.JavaStringsScannerCommand;
import com.lorlarix.footprints.tool.translation.command.MergeScannerResultsCommand;
import com.lorlarix.footprints.tool.translation.command.PropertiesFilesMessagesScannerCommand;
import com.lorlarix.footprints.tool.translation.command.TranslatableEnumScannerCommand;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.time.StopWatch;

public final class CombinedScannerTool
{
    private static final String PROGRAM_NAME = CombinedScannerTool.class.getCanonicalName();
    private static final String CONFIGURATION_ARG = "configuration";

    private static final CommandLineOption[] CMD_LINE_OPTIONS = {
        new CommandLineOption(CONFIGURATION_ARG, "The name of the scanner configuration file to use.", true, true)};


    public static void main(String[] args)
    {
        try
        {
            // With no arguments the usage text is thrown as an exception, so the outer handler
            // prints it with a stack trace and exits with status 1.
            if (args.length == 0)
            {
                String usage = CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS));
                throw new TranslationToolException(usage);
            }

            Map<String, List<String>> options;

            try
            {
                options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
            }
            catch (CommandLineUtilsException ex)
            {
                // Wrapping the parse failure sends it to the same outer handler and exit status 1
                // as the other argument errors.
                throw new Exception(ex);
            }

            // A parse that succeeds but lacks the configuration key is also reported as usage text
            // with exit status 1.
            if (options.keySet().contains(CONFIGURATION_ARG) == false)
            {
                String usage = CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS));
                throw new Exception(usage);
            }

            // Only the first value given for the option is used, and any further values are
            // ignored.
            String configurationFilePath = options.get(CONFIGURATION_ARG).get(0);
            File configurationFile = new File(configurationFilePath);

            if (configurationFile.exists() == false)
            {
                // This is thrown outside the inner try, so it reaches the outer handler and exits
                // with status 1, unlike configuration errors raised while loading or scanning.
                throw new ConfigurationException("The configuration file specified does not exist: " + configurationFilePath);
            }

            try
            {
                CombinedScannerToolConfiguration scannerConfiguration = new CombinedScannerToolConfiguration(configurationFilePath);
                CombinedScannerTool combinedScannerTool = new CombinedScannerTool();
                combinedScannerTool.scanCodeBase(scannerConfiguration);
            }
            catch (ConfigurationException ex)
            {
                // Configuration errors from loading the file or from scanning are only printed,
                // and execution falls through to exit status 0.
                System.out.println("Error: " + ex.getMessage());
            }
        }
        catch (Throwable ex)
        {
            System.out.println("\nCould not complete merging of translation export files. Details:\n");
            ex.printStackTrace();
            System.exit(1);
        }

        // An explicit exit is used, so the process status is 0 whenever the outer handler was not
        // entered.
        System.exit(0);
    }


    /**
     * Private constructor to prevent instantiation.
     */
    private CombinedScannerTool()
    {
    }


    /**
     * Executes the scanning of various parts of the FootPrints code.
     */
    private void scanCodeBase(CombinedScannerToolConfiguration scannerConfiguration)
    {
        PrintStream out = System.out;
        StopWatch stopwatch = new StopWatch();
        stopwatch.start();

        // Each scanner's execute result is added here, and the sum decides whether merging is
        // allowed.
        int errorCount = 0;

        //--------------------------------  JavaScript Files  --------------------------------
        outputHeading("Scanning JavaScript files");
        JavaScriptScannerCommand javaScriptScannerCommand = new JavaScriptScannerCommand(scannerConfiguration);
        // JavaScript files are scanned first. An error count from this step does not stop the
        // later scanners, it only adds to the total.
        errorCount += javaScriptScannerCommand.execute();

        //--------------------------------  Service Analytics  --------------------------------
        outputHeading("Scanning Service Analytics");
        AnalyticsScannerCommand analyticsScannerCommand = new AnalyticsScannerCommand(scannerConfiguration);
        errorCount += analyticsScannerCommand.execute();

        //--------------------------------  Translatable Enums  --------------------------------
        outputHeading("Scanning Translatable Enums");
        TranslatableEnumScannerCommand translatableEnumScannerCommand = new TranslatableEnumScannerCommand(scannerConfiguration);
        errorCount += translatableEnumScannerCommand.execute();

        //--------------------------------  Java Files  --------------------------------
        outputHeading("Scanning Java classes");
        JavaStringsScannerCommand javaStringsScannerCommand = new JavaStringsScannerCommand(scannerConfiguration);
        errorCount += javaStringsScannerCommand.execute();

        //--------------------------------  Error Codes  --------------------------------
        outputHeading("Scanning Error Codes");
        ErrorCodeScannerCommand errorCodeScannerCommand = new ErrorCodeScannerCommand(scannerConfiguration);
        errorCount += errorCodeScannerCommand.execute();

        //--------------------------------  Configuration Settings  --------------------------------
        outputHeading("Scanning Configuration Settings");
        ConfigurationSettingSpecificationScannerCommand configurationScannerCommand = new ConfigurationSettingSpecificationScannerCommand(
                scannerConfiguration);
        errorCount += configurationScannerCommand.execute();

        //--------------------------------  Installer and Migration Tools  --------------------------------
        outputHeading("Scanning Installer and Migration tools");
        PropertiesFilesMessagesScannerCommand propertiesFilesMessagesScannerCommand = new PropertiesFilesMessagesScannerCommand(
                scannerConfiguration, false);
        errorCount += propertiesFilesMessagesScannerCommand.execute();

        //--------------------------------  Merge Results into Single File  --------------------------------
        if (!scannerConfiguration.isSkippingMergeStep())
        {
            outputHeading("Merging scanning results");

            // Merging requires zero errors across all seven scanners. For example, a single error
            // from the error-code scan blocks the merge, even if every other scanner succeeded.
            if (errorCount == 0)
            {
                MergeScannerResultsCommand mergeScannerResultsCommand = new MergeScannerResultsCommand(scannerConfiguration);
                mergeScannerResultsCommand.execute();
            }
            else
            {
                out.println("\nERROR! Did not merge scanning results because there were " + errorCount + " scanning error(s).");
            }
        }
        else
        {
            out.println("\n\nNumber of scanning errors: " + errorCount);
        }

        stopwatch.stop();
        // The stopwatch covers every scan and the merge, so the printed time is the whole run
        // rather than one step.
        out.println("\nTotal combined execution time: " + stopwatch.toString());
    }


    /**
     * Each section heading is preceded by two blank lines and framed above and below by separator
     * lines of the same length as the heading.
     */
    private void outputHeading(String heading)
    {
        PrintStream sysout = System.out;
        String headingSeparator = getHeadingSeparator(heading);

        sysout.println("\n\n" + headingSeparator);
        sysout.println(heading);
        sysout.println(headingSeparator);
    }


    /**
     * One '=' is appended per heading character, so "Scanning Error Codes" (20 characters) yields
     * 20 '=' characters, and an empty heading yields an empty separator.
     */
    private String getHeadingSeparator(String heading)
    {
        StringBuilder headingSeparator = new StringBuilder();

        for (int i = 0; i < heading.length(); i++)
        {
            headingSeparator.append("=");
        }

        return headingSeparator.toString();
    }
}
