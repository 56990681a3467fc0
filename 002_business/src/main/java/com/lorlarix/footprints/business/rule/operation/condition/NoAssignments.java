/*
 * Rule condition that holds only when an item has no assignments. It reuses the AnyAssignments
 * setup and overrides checkCondition so that the result depends only on whether the supplied
 * assignment collection is empty. The item, field id and argument values are ignored.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class NoAssignments extends AnyAssignments {
	private static final String RULE_OPERATION_CODE = "noAssignments";

	@TranslatableSpecification(
	        namespace = TranslationNamespace.RULES, 
	        element = RULE_OPERATION_CODE, 
	        usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "no value";
	
	@SuppressWarnings("WeakerAccess")
	public NoAssignments() {
		// Registers under the code "noAssignments", with "no value" as the translatable label.
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
	}

	@SuppressWarnings("SameParameterValue")
	public NoAssignments(String ruleOperationCode, String ruleOperationName) {
		super(ruleOperationCode, ruleOperationName);
	}

	@Override
	protected boolean checkCondition(Collection<Assignment> assignments, AggregateDynamicItem dynamicItem, Long fieldDefinitionId, Object[] argumentsValues) {
		// These parameters are marked unused because the outcome depends only on the collection.
		NopUtils.unused(dynamicItem, fieldDefinitionId, argumentsValues);
		
		// An empty collection gives true. A null collection would throw NullPointerException here.
		return assignments.isEmpty();
	}

}
