/*
 * Supplies the item's priority for the "Priority" keyword by reading the field that carries the
 * PRIORITY role through NotificationAdministrationHelper; the plain-text and HTML forms give the
 * same string.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Internal keyword resolving to the value of the item's priority field.
 */
@Component("PriorityKeyword")
public class PriorityKeyword extends BaseKeyword {

    private static final String LABEL = "Priority";
    /**
     * Grouped with keywords that apply to every item type.
     */
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;
    
    @Autowired
    private NotificationAdministrationHelper _notificationHelper;

    public PriorityKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        // Resolved internally and needs the dynamic item, which is the only argument the lookup
        // reads.
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
        // Only the item is needed; the user and the keyword cache are marked unused.
        NopUtils.unused(user, keywordsWorkingCache);
        return _notificationHelper.getFieldValueByFieldRole(FieldRole.PRIORITY, dynamicItem);
    }

    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
        // No HTML escaping is added, so the HTML form is the plain value unchanged.
        return resolveValue(dynamicItem, user, keywordsWorkingCache);
    }

}
