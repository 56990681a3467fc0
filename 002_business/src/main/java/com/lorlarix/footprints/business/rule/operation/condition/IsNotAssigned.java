/*
 * Rule condition that returns the exact opposite of IsAssigned for the same arguments, under its
 * own code and the "not equal to" label.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class IsNotAssigned extends IsAssigned {
	
    private static final String RULE_OPERATION_CODE = "isNotAssigned";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, 
            usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "not equal to";
    
    public IsNotAssigned() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
    }

    /**
     * Same pass-through constructor as in IsAssigned, for another code and name.
     */
    public IsNotAssigned(String ruleOperationCode, String ruleOperationName) {
		super(ruleOperationCode, ruleOperationName);
	}
    
    /**
     * Plain negation, so an item without an id counts as not assigned, ANY with an empty assignee
     * list is true, and ALL with an empty list is false.
     */
    @Override
    protected boolean checkCondition(Collection<Assignment> currentAssignments, AggregateDynamicItem dynamicItem, Long fieldDefinitionId, Object[] argumentsValues)  {
    	return !super.checkCondition(currentAssignments, dynamicItem, fieldDefinitionId, argumentsValues);
    }
  
}
