/*
 * Resolves a per-item keyword to the assignee text of the field whose role is ASSIGNMENT in the
 * item's active definition version. The lookup finds the active version, fails fast when there is
 * none, and finds the field by role. It then hands item and field to
 * NotificationKeywordReplacementHelper for the actual text. A definition without an assignment
 * field yields "".
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("AssigneesKeyword")
public class AssigneesKeyword extends BaseKeyword {
	private static final String LABEL = "All Assignees";
	private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

	@Autowired
	private NotificationKeywordReplacementHelper _notificationKeywordReplacementHelper;
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	public AssigneesKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);

		return getAssignmentsForDefaultAssigneesField(dynamicItem);
	}

	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);

		// The HTML variant returns the helper's text unchanged, so this class applies no escaping
		// in either variant.
		return getAssignmentsForDefaultAssigneesField(dynamicItem);
	}

	private String getAssignmentsForDefaultAssigneesField(AggregateDynamicItem dynamicItem) {
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
				dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

		// When the definition has no ACTIVE version, Validate.notNull throws NullPointerException
		// with this message. The message includes the definition id, so resolution fails loudly
		// instead of returning "".
		Validate.notNull(itemDefinitionVersion,
				"the item definition is null. Check the status of this container. Item Definition Id = " + dynamicItem.getDefinitionId());

		FieldDefinitionVersion assignmentFieldDefinitionVersion = itemDefinitionVersion
				.findFieldByFieldRole(FieldRole.ASSIGNMENT);

		// An item type without an ASSIGNMENT-role field is not an error and resolves to "".
		if (assignmentFieldDefinitionVersion != null) {
			return _notificationKeywordReplacementHelper.getAssigneesForItemAndField(dynamicItem,
					assignmentFieldDefinitionVersion);
		}

		return "";
	}
}
