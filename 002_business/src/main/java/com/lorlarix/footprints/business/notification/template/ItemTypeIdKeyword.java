/*
 * Resolves the Item type id notification keyword to the current item's definition id as decimal
 * text; HTML output is the same string.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Item type ID keyword
 *
 */
@Component("ItemTypeIdKeyword")
public class ItemTypeIdKeyword
        extends BaseKeyword {
    private static final String LABEL = "Item type id";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    public ItemTypeIdKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
                               Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(user, keywordsWorkingCache);
        // Example: an item whose definition id is 1005 yields "1005".
        return dynamicItem.getDefinitionId().toString();
    }


    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
                                     Map<String, Object> keywordsWorkingCache) {
        // HTML form reuses the plain value unchanged; a Long's text holds only digits and possibly
        // a minus sign, so it needs no markup.
        return resolveValue(dynamicItem, user, keywordsWorkingCache);
    }

}
