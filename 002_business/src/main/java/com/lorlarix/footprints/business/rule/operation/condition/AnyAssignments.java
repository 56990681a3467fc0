/*
 * Defines the "any value" assignment condition, which matches when the item has at least one
 * assignment in the chosen field, whoever holds it. AssignmentCondition resolves the field named
 * by the single field-name argument and passes that field's assignments to checkCondition here.
 * The class also describes itself to the rule editor through its argument list, its assign-user
 * target labelled "is Assigned", and the AND and OR quick logical operations.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.AssignUserArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class AnyAssignments extends AssignmentCondition {

	private static final String RULE_OPERATION_CODE = "anyAssignments";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "any value";

	/**
	 * Key under which the "is Assigned" label is translated; the AssignUserArgument is built with
	 * the same key.
	 */
	private static final String RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY = "RULE_OPERATION_ARGUMENT_IS_ASSIGNED";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_IS_ASSIGNED = "is Assigned";

	/**
	 * One argument, the field's internal name, which AssignmentCondition.run reads as
	 * argumentsValues[0].
	 */
	private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[]{
			new FieldNameArgument()};

	private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[]{
			new AssignUserArgument(RULE_OPERATION_ARGUMENT_IS_ASSIGNED_KEY)};

	private static final PredicateType[] ALLOWED_LOGICAL_OPERATIONS = new PredicateType[]{
		PredicateType.AND, PredicateType.OR};

	public AnyAssignments() {
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
	}

	/**
	 * Lets the same matching logic run under another code and name, e.g. from a subclass.
	 */
	public AnyAssignments(String ruleOperationCode, String ruleOperationName) {
		super(ruleOperationCode, ruleOperationName);
	}

	@Override
	protected boolean checkCondition(Collection<Assignment> assignments, AggregateDynamicItem dynamicItem, Long fieldDefinitionId, Object[] argumentsValues) {
		NopUtils.unused(dynamicItem, fieldDefinitionId, argumentsValues);
		// An empty collection gives false and one or more assignments give true; the item, field
		// id and argument values play no part.
		return !assignments.isEmpty();
	}

	@Override
	public RuleOperationArgument[] getAllArguments() {
		/* copy so not able to change this constant */
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}

	@Override
	public RuleOperationArgument[] getTargetType() {
		// Returned as is, not copied, so every caller sees the same array instance.
		return RULE_OPERATION_TARGET_TYPE;
	}

	@Override
	public PredicateType[] getAllowedQuickLogicalOperations() {
		// Also returned as is, so all callers share this array.
		return ALLOWED_LOGICAL_OPERATIONS;
	}
}
