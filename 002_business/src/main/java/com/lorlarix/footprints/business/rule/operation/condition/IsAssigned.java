/*
 * Rule condition that compares an assignment field of an item with a set of users and teams given
 * as JSON. checkCondition, called with the item's current assignments, turns the JSON argument
 * into Assignment objects for the same item, definition and field, then tests them against the
 * current ones. With ANY it is true when at least one matches, and with ALL when every one is
 * present. The current session user is passed to the JSON conversion, and an item without an id is
 * never reported as assigned.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.action.AssignmentUserHelper;
import com.lorlarix.footprints.core.rule.operation.action.MultiselectOption;
import com.lorlarix.footprints.core.rule.operation.argument.AssignUserArgument;
import com.lorlarix.footprints.core.rule.operation.argument.EnumArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class IsAssigned extends AssignmentCondition {
    private static final String RULE_OPERATION_CODE = "isAssigned";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, 
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "equal to";
    
	private static final String RULE_OPERATION_ARGUMENT_MULTIPLE_SELECTION_OPTION_KEY = "RULE_OPERATION_ARGUMENT_MULTIPLE_SELECTION_OPTION_3";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_MULTIPLE_SELECTION_OPTION_KEY,
	        usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_MULTIPLE_SELECTION_OPTION = "Multiple Selection Option";
    
	private static final String RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY = "RULE_OPERATION_ARGUMENT_IS_ASSIGNED_3";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY,
	        usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_IS_ASSIGNED = "is Assigned";
	
    /**
     * argument to field defined in model
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
        new FieldNameArgument(),
        new AssignUserArgument(),
        new EnumArgument(RULE_OPERATION_ARGUMENT_MULTIPLE_SELECTION_OPTION_KEY,MultiselectOption.class)
    };
    
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] {
        new AssignUserArgument(RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY),
    };
    
   
    /**
     * Need to take into account quick logical operations with any type of logical operation.
     */
    private static final PredicateType[] ALLOWED_LOGICAL_OPERATIONS = new PredicateType[] {PredicateType.AND, PredicateType.OR};

    public IsAssigned() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }

    public IsAssigned(String ruleOperationCode, String ruleOperationName) {
		super(ruleOperationCode, ruleOperationName);
	}
    
    /**
     * Arguments are the field name, the assignees JSON and a MultiselectOption; only indexes 1 and
     * 2 are read here.
     */
    @Override
    protected boolean checkCondition(Collection<Assignment> currentAssignments, AggregateDynamicItem dynamicItem, Long fieldDefinitionId, Object[] argumentsValues)  {
    	// An item without an id is never reported as assigned; IsNotAssigned turns this into true.
    	if (dynamicItem.getId() == null) {
    		return false;
    	}

    	String assigneesJson = (String)argumentsValues[1];
		// Null when no user is in the session context.
		Long currentUserId = getCurrentUserId();
		// The item's definition id and fieldDefinitionId are unboxed to long, so either being null
		// throws NullPointerException.
		List<Assignment> assignmentsFromCondition = getAssignmentsFromCondition(assigneesJson, //Json with USERs and TEAMs
				currentUserId, 
				dynamicItem.getDefinitionId(), 
				fieldDefinitionId, //Assignment Field ID 
				dynamicItem.getId());
		// A null option throws NullPointerException at the switch.
		MultiselectOption option = (MultiselectOption) argumentsValues[2];
		switch(option) {
		case ANY : 
			// With an empty list from the JSON, ANY is false; otherwise one shared assignment is
			// enough.
			return containsAny(currentAssignments, assignmentsFromCondition);
		case ALL :
			// containsAll compares with Assignment.equals and is true for an empty list, so ALL
			// with no assignees passes; for example current {A,B} against {A} is true, against
			// {A,C} false.
			return currentAssignments.containsAll(assignmentsFromCondition);
		default : throw new IllegalStateException("Unknown option: " + option.toString());
		}
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }
    
    @Override
    public PredicateType[] getAllowedQuickLogicalOperations() {
        return ALLOWED_LOGICAL_OPERATIONS;
    }
    
    /**
     * Reads the user from SystemSessionContext and returns its id, or null when there is none.
     */
    private Long getCurrentUserId() {
		ApplicationUser currentUser = SystemSessionContext.getUser();
		Long currentUserId = null;
		if (currentUser != null) {
			currentUserId = currentUser.getId();
		}
		return currentUserId;
	}

	/**
	 * Builds one Assignment per user or team entry from the JSON, each carrying the given
	 * definition, item and field ids with the last flag set to false.
	 */
	private List<Assignment> getAssignmentsFromCondition(String json, Long currentUserId,long itemDefinitionId,long fieldDefinitionId,long dynamicItemId) {
		List<AssignmentUserHelper.AssignmentDto> assignments = AssignmentUserHelper.transformAssignmentsJson(json,currentUserId);
		List<Assignment> list = new ArrayList<>();
		Assignment assignment;
		for (AssignmentUserHelper.AssignmentDto dto : assignments) {
			assignment = new Assignment(Long.valueOf(itemDefinitionId),Long.valueOf(dynamicItemId),dto.getUserId(),dto.getTeamId(),Long.valueOf(fieldDefinitionId),Boolean.valueOf(false));
			list.add(assignment);
		}
		return list;
	}
	
	/**
	 * Handles the empty case explicitly so ANY with nothing selected is false.
	 */
	private boolean containsAny(Collection collection1, Collection collection2) {
		if (collection2.isEmpty()) {
			return false;
		}
		else {
			return CollectionUtils.containsAny(collection1, collection2);
		}
	}
}
