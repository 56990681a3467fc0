/*
 * Base for every rule action. It turns the action and its argument values into a Drools call
 * string, and when Drools fires that call, it runs the action against a single item context.
 * Before running, it records the call on the rule MBean when one is present, and it asks
 * RuleService whether the action already fired for these triggers, in which case it skips the run.
 * Subclasses implement run(context, arguments), may override preprocessArguments, and report
 * failures through the generateError helpers, which append ERROR messages to the context's
 * execution holder.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.RuleExecutionHolder;
import com.lorlarix.footprints.core.rule.RuleExecutionMessage;
import com.lorlarix.footprints.core.rule.RuleMBeanHolder;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.RuleService;
import com.lorlarix.footprints.core.rule.RuleServiceMBean;
import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.BaseRuleOperation;
import com.lorlarix.footprints.core.rule.operation.RuleAction;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.ActionDefinitionVersionIdArgument;
import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for rule actions.
 */
public abstract class BaseRuleAction extends BaseRuleOperation implements RuleAction {

    /**
     * %1$s takes the action code and %2$s the joined argument strings, while {$items} stays as
     * literal text. For code "X" with argument strings A and B, the result is
     * ruleActionService.run("X", {$items}, { A, B } ).
     */
    private static final String DROOLS_TEMPLATE = "ruleActionService.run(\"%1$s\", {$items}, { %2$s } )";

    public static final String ARGUMENTS_SEPARATOR = ", ";

    /**
     * This bean is optional at use: run checks it, and the MBean it returns, for null before
     * recording anything.
     */
    @Autowired
    private RuleMBeanHolder _mBeanHolder;

    /**
     * Lets the RuleService be set directly as well as injected. run calls it without a null check.
     */
    public void setRuleService(RuleService ruleService){
        this._ruleService=ruleService;
    }

    @Autowired
    private RuleService _ruleService;

    public BaseRuleAction(String code, String name) {
        super(code, name);
    }

    public abstract void run(AggregateDynamicItemRuleContext item, Object[] arguments);


    @Override
    public String createDroolsString(Object[] argumentsValues, TargetElement targetElement
        , RuleOperationMetadata ruleOperationMetadata) {

        super.validateArguments(argumentsValues);
        NopUtils.unused(targetElement);

        // Subclasses can transform the values at this point. The default returns the same array.
        Object[] preprocessedArgumentsValues = preprocessArguments(argumentsValues, ruleOperationMetadata);

        RuleOperationArgument[] arguments = getAllArguments();

        StringBuilder argumentsBuilder = new StringBuilder();

        // delta counts the autosubstituted arguments seen so far, so the supplied values hold only
        // the ordinary arguments, in order. For arguments [plain, auto, plain] with values [v0,
        // v1]: i=0 takes v0; i=1 adds to delta and uses the version id or null; i=2 takes
        // values[2-1], which is v1.
        int delta = 0;

        for(int i = 0; i < arguments.length; ++ i) {

            RuleOperationArgument argument = arguments[i];
            Object argumentValue = null;

            if(argument instanceof AutosubstitutedRuleOperationArgument) {

                ++ delta;

                // Other autosubstituted arguments, or missing metadata, leave the value null, and
                // null is what gets passed to createDroolsString.
                if( argument instanceof ActionDefinitionVersionIdArgument && ruleOperationMetadata != null) {
                    argumentValue = ruleOperationMetadata.getOperationDefinitionVersionId();
                }

            } else {

                argumentValue = preprocessedArgumentsValues[i - delta];
            }

            argumentsBuilder.append(argument.createDroolsString(argumentValue));

            // The separator goes between arguments but not after the last one, so a single
            // argument produces no trailing comma.
            if(i < arguments.length - 1) {

                // comma and space
                argumentsBuilder.append(ARGUMENTS_SEPARATOR);
            }
        }

        return String.format(DROOLS_TEMPLATE, getCode(), argumentsBuilder.toString());
    }

    /**
     *
     * @param argumentsValues argument values of the action.
     * @param ruleOperationMetadata rule operation metadata
     * @return the argument values used to build the drools string.
     */
    protected Object[] preprocessArguments(Object[] argumentsValues, RuleOperationMetadata ruleOperationMetadata) {

        // The default ignores the metadata and returns the input array as it is. Overrides must
        // return one value for each non-autosubstituted argument, or the indexing in
        // createDroolsString goes out of step.
        NopUtils.unused(ruleOperationMetadata);
        return argumentsValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean run(Object[] facts, Object[] argumentsValues) {
        // Drools must pass exactly one fact, and it must be an AggregateDynamicItemRuleContext.
        // Validate throws on null, on any other count or on any other type.
        Validate.notNull(facts);
        Validate.isTrue(facts.length == 1);
        Validate.isTrue(AggregateDynamicItemRuleContext.class.isInstance(facts[0]));

        AggregateDynamicItemRuleContext ruleContext = (AggregateDynamicItemRuleContext)facts[0];

        AggregateDynamicItem newDynamicItem = ruleContext.getNewDynamicItem();

        // compute mbean, if required
        if(_mBeanHolder != null) {
            // The code and the argument array text are recorded under the item's definition id
            // before the duplicate check, so firings that are skipped are recorded too.
            RuleServiceMBean mBean = _mBeanHolder.getRuleServiceMBean();
            if(mBean != null) {

                // add last action name
                mBean.addLastActionName(
                    newDynamicItem.getDefinitionId(),
                    new String[] {getCode(), Arrays.toString(argumentsValues)});
            }
        }

        // If RuleService reports that this action already fired with the same arguments and
        // triggers, the action is not run again. Both paths return true.
        if(_ruleService.hasActionAlreadyFiredWithTheseTriggers(this, argumentsValues, ruleContext.getTriggers())) {

            return true;
        }

        run(ruleContext, argumentsValues);

        return true;
    }

    @Override
    public String[] getSubtypes() {
        return null;
    }

    /**
     * Adds an ERROR message carrying the exception itself to the context's execution holder. It
     * does not throw.
     */
    protected void generateError(AggregateDynamicItemRuleContext context, ApplicationException e) {
        RuleExecutionMessage executionMessage = new RuleExecutionMessage();
        executionMessage.setMessageType(RuleExecutionMessage.Type.ERROR);
        executionMessage.setException(e);
        RuleExecutionHolder messagesHolder = context.getRuleExecutionHolder();
        messagesHolder.addMessage(executionMessage);
    }

    /**
     * Short form that leaves the external field name and the message arguments null.
     */
    protected void generateError(AggregateDynamicItemRuleContext context, String code, String itemField, String message) {
        generateError(context, code, itemField, null, message, null);
    }

    /**
     * Builds an ERROR message from a code, an item field, an external field name, text and
     * arguments, and appends it to the context's holder.
     */
    protected void generateError(AggregateDynamicItemRuleContext context, String code, String itemField
        , String fieldExternalName, String message, String messageArgs) {
        RuleExecutionMessage executionMessage =
            createErrorMessage(code, itemField, fieldExternalName, message, messageArgs);
        RuleExecutionHolder messagesHolder = context.getRuleExecutionHolder();
        messagesHolder.addMessage(executionMessage);
    }

    private RuleExecutionMessage createErrorMessage(String code, String itemField, String fieldExternalName, String message, String messageArgs) {
        RuleExecutionMessage executionMessage = new RuleExecutionMessage();
        executionMessage.setMessageType(RuleExecutionMessage.Type.ERROR);
        executionMessage.setMessageCode(code);
        executionMessage.setItemField(itemField);
        executionMessage.setText(message);
        executionMessage.setMessageData(messageArgs);
        executionMessage.setItemFieldExternalName(fieldExternalName);
        return executionMessage;
    }
}
