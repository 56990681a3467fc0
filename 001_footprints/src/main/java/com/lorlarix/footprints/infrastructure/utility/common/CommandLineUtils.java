/*
 * Parses a flat argument array into a map from each option name to the values that follow it, then
 * optionally checks the result against the option definitions. Parsing makes two passes over
 * shared state: processCommandLineArguments fills the map in place, and validateRequiredValues
 * reads it back to enforce required options and required values. Usage text and help detection are
 * separate helpers that callers use before parsing or instead of it.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class CommandLineUtils {

    private static final String DOUBLE_DASH = "--";
    /**
     * Matched exactly and case-sensitively against each argument.
     */
    private static final String[] HELP_ARGS = new String[]{"-help", "-h"};
    /**
     * Gap added to the longest visible option name when padding the option column.
     */
    private static final int COMMAND_DESCRIPTION_SPACES = 3;

    protected CommandLineUtils() {
    }

    /**
     * The returned map holds a key for each option seen, and its value is null when no values
     * followed it. For example, {"-in","a","b","-v"} gives in=[a,b] and v=null. Supported names
     * are checked first, so a null or empty option array fails even when the arguments are empty.
     */
    public static Map<String, List<String>> parse(final String[] arguments,
                                                  final CommandLineOption[] commandLineOptions,
                                                  final boolean validateRequiredParameters) throws CommandLineUtilsException {

        Map<String, List<String>> commandLineValues = new HashMap<String, List<String>>();
        List<String> supportedOptionsNames = getSupportedOptionsNames(commandLineOptions);

        // First loop, parses arguments and puts the values found inside the
        // commandLineValues Map, which is filled in place.
        processCommandLineArguments(arguments, commandLineValues, supportedOptionsNames);

        // Second loop, iterate through the commandLineOptions validating the
        // values found.
        if (validateRequiredParameters) {
            validateRequiredValues(commandLineOptions, commandLineValues);
        }

        return commandLineValues;
    }

    public static Map<String, List<String>> parse(final String[] arguments,
                                                  final CommandLineOption[] commandLineOptions) throws CommandLineUtilsException {
        return parse(arguments, commandLineOptions, true);
    }

    private static void processCommandLineArguments(
            final String[] arguments,
            Map<String, List<String>> commandLineValues,
            List<String> supportedOptionsNames) throws CommandLineUtilsException {
        // Tracks the last option seen so that later plain arguments attach to it; values keep
        // their order.
        String currentOptionKey = null;

        for (final String argument : arguments) {
            if (null == argument) {
                throw new CommandLineUtilsException("Some of the arguments are null: " + Arrays.toString(arguments));
            }
            if (argument.startsWith(DOUBLE_DASH)) {
                throw new CommandLineUtilsException("Command line option name cannot start with '--': " + argument);
            }
            // Any argument that starts with a dash counts as an option, so "-5" is looked up as
            // option "5" and fails unless such an option is defined.
            if (argument.startsWith(CommandLineOption.SINGLE_DASH)) {
                if (!argument.equals(argument.toLowerCase())) {
                    throw new CommandLineUtilsException("Command line option should be all lower case characters. Found: " + argument);
                }

                currentOptionKey = argument.substring(1);
                // containsKey works here even though the stored value is null, because the HashMap
                // keeps the key with a null value. A repeated option is rejected, not merged.
                if (commandLineValues.containsKey(currentOptionKey)) {
                    throw new CommandLineUtilsException("Found duplicate command line option: " + currentOptionKey);
                }
                // The lookup uses the name without the dash, which matches CommandLineOption names
                // because they are stored without it.
                if (!supportedOptionsNames.contains(currentOptionKey)) {
                    throw new CommandLineUtilsException("Command line option not supported: " + argument);
                }
                // Parameter Key found. Adding it to the command line values
                // with null as default
                commandLineValues.put(currentOptionKey, null);
            } else {
                // Only values that come before the first option reach this point; every later
                // value belongs to the latest option.
                if (currentOptionKey == null) {
                    throw new CommandLineUtilsException("Found value with no command line option: " + argument);
                }

                // Adding the value to the current option key.
                List<String> values = commandLineValues.get(currentOptionKey);
                // The list is created on the first value, which is why an option with no values
                // keeps null.
                if (values != null) {
                    values.add(argument);
                } else {
                    values = new ArrayList<String>();
                    values.add(argument);
                    commandLineValues.put(currentOptionKey, values);
                }
            }
        }
    }

    private static void validateRequiredValues(CommandLineOption[] commandLineOptions, Map<String, List<String>> commandLineValues)
            throws CommandLineUtilsException {
        for (CommandLineOption option : commandLineOptions) {
            // A required option must appear. Both branches then apply the same value rule: if the
            // option is present and needs a value, its list must be non-null and non-empty.
            if (option.isRequired()) {
                if (!commandLineValues.containsKey(option.getName())) {
                    throw new CommandLineUtilsException("Required argument not found: " + option.getName());
                }
                if (option.isValueRequired()) {
                    if (commandLineValues.get(option.getName()) == null || commandLineValues.get(option.getName()).isEmpty()) {
                        throw new CommandLineUtilsException("Option requires a value but none was specified: " + option.getName());
                    }
                }
            } else {
                // Optional options that are absent are skipped entirely.
                if (commandLineValues.containsKey(option.getName())) {
                    if (option.isValueRequired()) {
                        if (commandLineValues.get(option.getName()) == null || commandLineValues.get(option.getName()).isEmpty()) {
                            throw new CommandLineUtilsException("Option requires a value but none was specified: " + option.getName());
                        }
                    }
                }
            }
        }
    }

    public static String getUsageInformation(String programName, List<CommandLineOption> commandLineOptions) {
        StringBuilder usageMessage = new StringBuilder("");

        usageMessage.append("Usage: java ");
        usageMessage.append(programName).append("\n");

        // The width uses the bare name length, without the dash, brackets and trailing space. For
        // example, a longest name of "output" gives a width of 9: "-output" is padded to 9, while
        // "[-output] " is 10 characters, so it is neither padded nor cut and its description
        // follows right after it.
        int maxOptionNameLength = 0;
        for (CommandLineOption commandLineOption : commandLineOptions) {
            if(!commandLineOption.isShownInHelp()){
                continue;
            }
            int length = commandLineOption.getName().length();
            if (length > maxOptionNameLength) {
                maxOptionNameLength = length;
            }
        }
        // Two passes are needed: the first finds the column width, and the second writes each
        // visible option on its own line, indented eight spaces.
        for (CommandLineOption commandLineOption : commandLineOptions) {
            if(!commandLineOption.isShownInHelp()){
                continue;
            }
            String optionName = "-" + commandLineOption.getName();
            String optionDescription = commandLineOption.getDescription();
            usageMessage.append("        ");
            StringBuilder commandOptionHelp = new StringBuilder();
            if (commandLineOption.isRequired()) {
                commandOptionHelp.append(optionName);
            } else {
                commandOptionHelp.append("[");
                commandOptionHelp.append(optionName);
                commandOptionHelp.append("] ");
            }
            usageMessage.append(StringUtils.rightPad(commandOptionHelp.toString(), maxOptionNameLength + COMMAND_DESCRIPTION_SPACES));
            // A null description leaves just the padded name on the line.
            if (optionDescription != null) {
                usageMessage.append(optionDescription);
            }
            usageMessage.append("\n");
        }
        usageMessage.append("\n");

        return usageMessage.toString();
    }

    /**
     * Works independently of parse. Because parse rejects unsupported names, "-h" or "-help"
     * passes parsing only when declared as an option, so checking for help before parsing avoids
     * that error when they are not declared.
     */
    public static boolean isHelpRequested(String[] arguments) {
        if (arguments == null) {
            return false;
        }
        for (String argument : arguments) {
            if (Arrays.asList(HELP_ARGS).contains(argument)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws on a null or empty definition array; otherwise returns the names in definition order,
     * duplicates included.
     */
    private static List<String> getSupportedOptionsNames(final CommandLineOption[] commandLineOptions) throws CommandLineUtilsException {
        if (commandLineOptions == null || commandLineOptions.length == 0) {
            throw new CommandLineUtilsException("List of supported command line options is null or empty.");
        }
        List<String> supportedOptionsNames = new ArrayList<String>();
        for (CommandLineOption option : commandLineOptions) {
            supportedOptionsNames.add(option.getName());
        }
        return supportedOptionsNames;
    }
}
