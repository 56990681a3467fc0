/*
 * Rule condition that decides whether a rule may run now according to a working schedule named by
 * its single string argument. run reads that argument: blank or "0" allows the run, and a value
 * starting with "cid" names a container whose schedule is looked up. Any other value is passed to
 * the schedule manager as a schedule id. The condition reports itself as hidden from the UI and
 * takes part in quick AND and OR operations.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.AssignUserArgument;
import com.lorlarix.footprints.core.rule.operation.argument.StringArgument;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks if rule is allowed to run based on configured working schedule. 
 */
@Component
public class CheckRuleAllowedToRunBySchedule extends BaseRuleCondition {
    /**
     * Length of the "cid" prefix; taking the substring from here turns "cid15" into "15", the
     * container id 15.
     */
    private static final int INDEX_OF_CONTAINER_ID = 3;

    private static final String RULE_OPERATION_CODE = "checkAllowedToRun";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "allowed to run";

	private static final String RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY = "RULE_OPERATION_ARGUMENT_IS_ASSIGNED_2";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY,
	        usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_IS_ASSIGNED = "is Assigned";
	
    
	/**
     * schedule type argument
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
        new StringArgument()
    };
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] {
        new AssignUserArgument(RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY),
    };
    
   
    /**
     * Need to take into account quick logical operations with any type of logical operation.
     */
    private static final PredicateType[] ALLOWED_LOGICAL_OPERATIONS = new PredicateType[] {PredicateType.AND, PredicateType.OR};

    private static final Log LOG = LogFactory.getLog();
    
    @Autowired
    private WorkScheduleManager _workScheduleManager;
    
    public CheckRuleAllowedToRunBySchedule() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }

    /**
     * Allows the same schedule check under another code and name.
     */
    public CheckRuleAllowedToRunBySchedule(String ruleOperationCode, String ruleOperationName) {
		super(ruleOperationCode, ruleOperationName);
	}
    
    @Override
    public RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }
    
    /**
     * Quick logical operations are enabled; getAllowedQuickLogicalOperations limits them to AND
     * and OR.
     */
    @Override
    public boolean isQuickLogicalOperationsAllowed() {
        return true;
    }

    @Override
    public PredicateType[] getAllowedQuickLogicalOperations() {
        return ALLOWED_LOGICAL_OPERATIONS;
    }
    
    @Override
    public boolean isVisibleOnUi() {
        return false;
    }
    
    @Override
    public boolean run(Object[] facts, Object[] argumentsValues) {
        // The facts are not consulted; the result depends only on the argument and the current
        // schedule state.
        NopUtils.unused(facts);
        
        // The first argument must be a String or null, otherwise the cast fails.
        String scheduleType = (String)argumentsValues[0];
        // No schedule chosen: the rule is allowed to run.
        if (StringUtils.isBlank(scheduleType) || "0".equals(scheduleType)) {
            LOG.debug("Schedule type = -1. Skipping.");
            return true;
        } else if (!scheduleType.startsWith("cid")) {
            LOG.debug("Schedule type is " + scheduleType);
            return _workScheduleManager.isAvailable(scheduleType);
        } else {
            // Long.valueOf throws NumberFormatException if the text after "cid" is not a number,
            // for example "cidx".
            ScheduleCollectionItem schedule = _workScheduleManager.getWorkScheduleForContainer(Long.valueOf(scheduleType.substring(INDEX_OF_CONTAINER_ID)));                    
            // A container with no work schedule falls through to the final return and is allowed
            // to run.
            if (schedule != null) {
                return _workScheduleManager.isAvailable(schedule.getUid());                    
            }
        }
        return true;
    }
   
}
