package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.RuleAction;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.condition.ConditionCompilerHelper;
import com.lorlarix.footprints.core.rule.operation.condition.LogicalOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns a rule definition into one Rule: its conditions (all must hold) and its actions, each the
 * text that its registered operation generates, in the agenda group of its item definition, for
 * its triggers, first the rules of lower sequence.
 */
@Component("ruleSpecificationTransformer")
public class DefaultRuleSpecificationTransformer implements RuleSpecificationTransformer {

	private static final Set<Class<? extends RuleSpecification>> ALLOWED_TYPES = Collections
			.<Class<? extends RuleSpecification>> singleton(RuleDefinitionVersion.class);

	@Autowired
	private RuleOperationStorage _ruleOperationStorage;

	@Override
	public List<Rule> buildRules(RuleSpecification spec) {
		RuleDefinitionVersion definition = (RuleDefinitionVersion) spec;
		Rule rule = new Rule();
		rule.setName(StringUtils.defaultIfBlank(definition.getExternalName(), definition.getInternalName()));
		rule.setRuleGuid(definition.getDefinitionGuid());
		rule.setAgendaGroup(RuleService.RULE_AGENDA_GROUP_PREFIX + definition.getItemDefinitionId());
		rule.setEvents(new HashSet<>(definition.getTriggers()));
		rule.setEnabled(!Boolean.FALSE.equals(definition.getEnabled()));
		if (definition.getSequence() != null) {
			rule.setPriority(-definition.getSequence().intValue());
		}

		List<String> conditions = new ArrayList<String>();
		List<RuleConditionDefinitionVersion> conditionVersions = new ArrayList<RuleConditionDefinitionVersion>(definition.findRuleConditionDefinitionVersions());
		Collections.sort(conditionVersions);
		for (RuleConditionDefinitionVersion condition : conditionVersions) {
			conditions.add(buildCondition(definition, condition));
		}
		rule.setCondition(conditions.isEmpty() ? null : "(" + StringUtils.join(conditions, ") && (") + ")");

		List<String> actions = new ArrayList<String>();
		List<RuleActionDefinitionVersion> actionVersions = new ArrayList<RuleActionDefinitionVersion>(definition.findRuleActionDefinitionVersions());
		Collections.sort(actionVersions);
		for (RuleActionDefinitionVersion actionVersion : actionVersions) {
			RuleAction action = _ruleOperationStorage.getRuleActionByCode(actionVersion.getRuleOperation());
			if (action == null) {
				throw new RuleServiceException(RuleServiceErrorCode.RULE_ACTION_NOT_FOUND, new Object[] {actionVersion.getRuleOperation()});
			}
			DefinitionRuleOperationMetadata metadata = new DefinitionRuleOperationMetadata(actionVersion, action, definition.getParentItemDefinitionVersion());
			actions.add(action.createDroolsString(values(metadata), TargetElement.CURRENT, metadata));
		}
		rule.setAction(actions.isEmpty() ? null : StringUtils.join(actions, ";\n    "));
		return Collections.singletonList(rule);
	}

	private String buildCondition(RuleDefinitionVersion definition, RuleConditionDefinitionVersion conditionVersion) {
		RuleCondition condition = _ruleOperationStorage.getRuleConditionByCode(conditionVersion.getRuleOperation());
		if (condition == null) {
			throw new RuleServiceException(RuleServiceErrorCode.RULE_CONDITION_NOT_FOUND, new Object[] {conditionVersion.getRuleOperation()});
		}
		DefinitionRuleOperationMetadata metadata = new DefinitionRuleOperationMetadata(conditionVersion, condition, definition.getParentItemDefinitionVersion());
		if (condition instanceof LogicalOperation) {
			List<Object> nested = new ArrayList<Object>();
			for (RuleConditionDefinitionVersion nestedVersion : metadata.getNestedConditions()) {
				RuleCondition nestedCondition = _ruleOperationStorage.getRuleConditionByCode(nestedVersion.getRuleOperation());
				if (nestedCondition == null) {
					throw new RuleServiceException(RuleServiceErrorCode.RULE_CONDITION_NOT_FOUND, new Object[] {nestedVersion.getRuleOperation()});
				}
				nested.add(new DefinitionRuleOperationMetadata(nestedVersion, nestedCondition, definition.getParentItemDefinitionVersion()));
			}
			return condition.createDroolsString(nested.toArray(), TargetElement.CURRENT, metadata);
		}
		if (ConditionCompilerHelper.isQuickAndOr(metadata)) {
			return ConditionCompilerHelper.buildQuickAndOr(metadata);
		}
		return condition.createDroolsString(values(metadata), TargetElement.CURRENT, metadata);
	}

	/**
	 * The first value of each argument.
	 */
	private static Object[] values(RuleOperationMetadata metadata) {
		List<Object> values = new ArrayList<Object>();
		for (RuleOperationArgumentMetadata argument : metadata.getArguments()) {
			values.add(argument.getValues().isEmpty() ? null : argument.getValues().get(0).getValue());
		}
		return values.toArray();
	}

	@Override
	public Set<? extends Class<? extends RuleSpecification>> getAllowedTypes() {
		return ALLOWED_TYPES;
	}
}
