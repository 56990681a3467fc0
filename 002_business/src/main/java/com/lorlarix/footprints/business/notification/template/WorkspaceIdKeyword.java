/*
 * Supplies the identifier of the workspace that holds an item. It finds the active version of the
 * item's definition, follows it to its container definition version and then to that version's
 * definition, and returns that definition's id as text. The HTML form returns the same text.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("WorkspaceIdKeyword")
public class WorkspaceIdKeyword extends BaseKeyword {

	private static final String LABEL = "Workspace ID";

	private static final KeywordCategory CATEGORY = KeywordCategory.WORKSPACE;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	public WorkspaceIdKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);
		// Only the ACTIVE version counts; an item whose definition has no active version yields
		// empty text.
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
				dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

		if (itemDefinitionVersion != null) {
			// This is the container definition's id, not a version's; an id of 42 becomes "42".
			return itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId().toString();
		}

		return "";
	}

	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		// The id is returned as is, without escaping.
		return resolveValue(dynamicItem, user, keywordsWorkingCache);
	}
}
