/*
 * Resolves the workspace name for a template keyword from the dynamic item's definition. It looks
 * up the active item definition version for the item's definition id and returns the external name
 * of the container definition version that owns it. It returns an empty string when there is no
 * active version, and the HTML form gives the same text as the plain form.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("WorkspaceNameKeyword")
public class WorkspaceNameKeyword extends BaseKeyword {
    private static final String LABEL = "Workspace Name";
    private static final KeywordCategory CATEGORY = KeywordCategory.WORKSPACE;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    public WorkspaceNameKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
        // The user and the working cache play no part in this lookup; they are only marked as
        // unused.
        NopUtils.unused(user, keywordsWorkingCache);
        // Only the ACTIVE version counts, so a definition that has only versions in other statuses
        // resolves to no name.
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        if (itemDefinitionVersion != null) {
            ContainerDefinitionVersion container = itemDefinitionVersion.getContainerDefinitionVersion();
            return container.getExternalName();
        }
        // Returning an empty string rather than null gives callers text they can use without a
        // null check.
        return "";
    }

    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
        // Delegates to the plain resolution, so both outputs hold the same container external name
        // with no HTML-specific handling.
        return resolveValue(dynamicItem, user, keywordsWorkingCache);
    }
}
