/*
 * Runs an operating-system command from a rule, with values of the item being saved substituted
 * into it. run checks the two arguments and splits the script text into program arguments with
 * splitCommand. It then replaces each bracketed field name through the inherited
 * replaceFieldNamesWithValues, using a translator that reads the new item's fields. If any named
 * field has no value, a substitution error is reported and nothing is started. Otherwise the
 * process is launched, and a failure to start it is reported as an execution error.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.argument.DroolsContextArgument;
import com.lorlarix.footprints.core.rule.operation.argument.StringArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class ExecExternalAction extends FieldValueBasedAction {

    /**
     * Error code reported when the process cannot be started; the substitution error code is
     * inherited from FieldValueBasedAction.
     */
    private static final String ERROR_CODE_EXECUTION_ERROR = "Environment command execution error";

    private static final Log LOG =  LogFactory.getLog();

    private static final String RULE_OPERATION_CODE = "execExternalAction";
    /**
     * The annotation marks the label for translation in the RULES namespace, keyed by the
     * operation code.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Execute external action";
    private static final String RULE_OPERATION_ARGUMENT_SCRIPT_KEY = "RULE_OPERATION_ARGUMENT_SCRIPT";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_SCRIPT_KEY, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_SCRIPT = "Script";
    /**
     * Argument order matters: run reads the script from index 0 and expects exactly two values,
     * the second being the Drools context, which this action never reads.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
    	new StringArgument(RULE_OPERATION_ARGUMENT_SCRIPT_KEY),
    	new DroolsContextArgument()
    };

    public ExecExternalAction() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.EXEC_EXTERNAL_ACTION);
    }

    /**
     * Returns a copy so callers cannot change the shared static argument array.
     */
    @Override
    public RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public void run(final AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {

        final AggregateDynamicItem dynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();

        // Precondition: exactly two values with a non-null String script first; Validate throws
        // NullPointerException or IllegalArgumentException otherwise, before anything runs.
        Validate.notNull(argumentsValues);
        Validate.isTrue(argumentsValues.length == 2);
        Validate.notNull(argumentsValues[0]);
        Validate.isTrue(String.class.isInstance(argumentsValues[0]));

        if (LOG.isDebugEnabled()) {
            LOG.debug("ExecExternalAction. Exec external action for dynamic item by definitionId = {0}, db id = {1} for commandString = {2}",
                versionedDynamicItemRuleContext.getNewDynamicItem().getDefinitionId(),
                versionedDynamicItemRuleContext.getNewDynamicItem().getId(), argumentsValues[0]
            );
        }

        // Filled by the translator with every bracketed name whose field has no value; the check
        // after substitution decides from it whether to run the command.
        final Set<String> fieldsUnexisted = Sets.newHashSet();

        final String commandString = (String)argumentsValues[0];

        // Returns null for a missing field after recording its name; the built text is then thrown
        // away because the command is not started.
        final Function<String, String> translator = new Function<String, String>() {
            public String apply(final String from) {
                final Object value = dynamicItem.getDynamicFieldValue(from);
                if (value == null) {
                    fieldsUnexisted.add(from);
                    return null;
                } else {
                    return value.toString();
                }
            }
        };

        // Splitting comes before substitution, so a field value that contains spaces stays inside
        // one program argument instead of becoming several.
        final List<String> commandParts = splitCommand(commandString);
        final String[] commandArray = new String[commandParts.size()];
        for (int i = 0; i < commandArray.length; i++) {
            commandArray[i] = replaceFieldNamesWithValues(commandParts.get(i), translator);
        }

        if (!fieldsUnexisted.isEmpty()) {
            generateError(versionedDynamicItemRuleContext, ERROR_CODE_SUBSTITUTION_ERROR, "", "Unable to substitude field names with values");
        } else {
            try {
                // Standard output and error go to the server's own streams rather than to pipes,
                // so nothing has to read them for the child to keep running.
                final Process process = new ProcessBuilder(commandArray)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
                // Closing stdin at once gives the child end-of-input; the method does not wait for
                // the process, so its exit status never reaches the rule.
                process.getOutputStream().close();
            } catch (IOException ex) {
                generateError(versionedDynamicItemRuleContext, ERROR_CODE_EXECUTION_ERROR, ex.getMessage(), "Unable to execute command");
            }
        }
    }

    /**
     * Splits on whitespace outside brackets and keeps the brackets in the token, e.g. "notify.sh
     * [Due Date] -q" gives "notify.sh", "[Due Date]", "-q". Runs of whitespace give no empty
     * tokens, and a blank command gives an empty list.
     */
    private static List<String> splitCommand(final String command) {
        final List<String> tokens = new ArrayList<>();
        final StringBuilder current = new StringBuilder();
        boolean inField = false;
        for (final char c : command.toCharArray()) {
            // The bracket test runs before the whitespace test, so the brackets themselves are
            // appended to the current token.
            if (c == '[') {
                inField = true;
            } else if (c == ']') {
                inField = false;
            }
            if (!inField && Character.isWhitespace(c)) {
                if (current.length() > 0) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }

    /**
     * Builds a new map on each call, with both GENERAL and APPROVAL defaulting to false.
     */
    @Override
    public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
        Map<RuleActionGroup, Boolean> result = new HashMap<>();
        result.put(RuleActionGroup.GENERAL, false);
        result.put(RuleActionGroup.APPROVAL, false);
        return result;
    }
}
