/*
 * Base for rule conditions that test the assignments held in one field of a dynamic item. run
 * takes the item from facts[0] and the field's internal name from argumentsValues[0]. It then
 * finds that field in the active version of the item's definition through the container definition
 * service and hands the field's assignments to the subclass's checkCondition. Conditions built on
 * it belong to the BOTH group, are visible on the UI and allow quick logical operations.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AssignmentCondition extends BaseRuleCondition {

	private static final Log LOG = LogFactory.getLog();

	/**
	 * Injected by Spring, so the definition lookup works only on instances created as Spring
	 * beans.
	 */
	@Autowired
	private DefaultContainerDefinitionService _containerDefinitionService;

	public AssignmentCondition(String code, String name) {
		super(code, name);
	}

	@Override
	public boolean run(Object[] facts, Object[] argumentsValues) {
		// The field name must be the first argument value; Validate.notNull throws
		// NullPointerException when it is null.
		String fieldInternalName = (String) argumentsValues[0];
		Validate.notNull(fieldInternalName);
		MapAccessibleAggregateDynamicItem mapAccessibleDynamicItem = (MapAccessibleAggregateDynamicItem) facts[0];
		AggregateDynamicItem dynamicItem = mapAccessibleDynamicItem.getDynamicItem();
		ItemDefinitionVersion itemDefinitionVersion = findActiveItemDefinitionVersion(dynamicItem.getDefinitionId());
		FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldInternalName);
		// A field name missing from the active version is logged as a warning and counts as no
		// match instead of throwing.
		if (fieldDefinitionVersion == null) {
			LOG.warn("Cannot find fild definition with internalName={0}, in item {1} ({2}). Returning false for this condition.", fieldInternalName, itemDefinitionVersion.getExternalName(), itemDefinitionVersion.getId());
			return false;
		}
		// Assignments are looked up by the id of the field's definition, reached through the found
		// version.
		Long fieldDefinitionId = fieldDefinitionVersion.getDefinition().getId();
		List<Assignment> currentAssignments = dynamicItem.getAssignmentsByField(fieldDefinitionId);
		return checkCondition(currentAssignments, dynamicItem, fieldDefinitionId, argumentsValues);
	}

	/**
	 * Subclasses decide the match from the field's assignments; the item, definition id and raw
	 * argument values are passed along for conditions that need them.
	 */
	protected abstract boolean checkCondition(Collection<Assignment> assignments, AggregateDynamicItem dynamicItem, Long fieldDefinitionId, Object[] argumentsValues);

	@Override
	public RuleConditionGroup getRuleConditionGroup() {
		return RuleConditionGroup.BOTH;
	}

	@Override
	public boolean isQuickLogicalOperationsAllowed() {
		return true;
	}

	@Override
	public boolean isVisibleOnUi() {
		return true;
	}

	/**
	 * The service result is cast, so an active version of another type fails here with
	 * ClassCastException.
	 */
	protected ItemDefinitionVersion findActiveItemDefinitionVersion(Long itemDefinitionId) {
		return (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(itemDefinitionId);
	}

}
