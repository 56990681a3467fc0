/*
 * Resolves the Item type name notification keyword. It loads the active definition version of the
 * current item's type and returns its external name. HTML output is the same string.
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

/**
 * Item type Name keyword
 *
 */
@Component("ItemTypeNameKeyword")
public class ItemTypeNameKeyword
        extends BaseKeyword {
    private static final String LABEL = "Item type name";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;
    /**
     * Used to fetch the active definition version of the item's type at each resolve call.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    public ItemTypeNameKeyword() {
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
        // Look in DB
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                .findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
                        ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        // Example: if the active definition's external name is Incident, the keyword resolves to
        // Incident.
        return itemDefinitionVersion.getExternalName();
    }

    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
                                     Map<String, Object> keywordsWorkingCache) {
        // HTML form returns the plain name as is, with no escaping or added markup.
        return resolveValue(dynamicItem, user, keywordsWorkingCache);
    }

}
