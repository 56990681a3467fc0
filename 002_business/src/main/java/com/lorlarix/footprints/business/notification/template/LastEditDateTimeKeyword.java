/*
 * Resolves the Last Edit Date and Time notification keyword. It asks the notification
 * administration helper for the value of the current item's field with the ATTRIBUTE_UPDATED_ON
 * role. HTML output is the same string.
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
 * Last Edit Date and Time keyword
 *
 */
@Component("LastEditDateTimeKeyword")
public class LastEditDateTimeKeyword
        extends BaseKeyword {
    private static final String LABEL = "Last Edit Date and Time";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    /**
     * Finds the item's field by role and returns its value as text; this keyword adds no
     * formatting of its own.
     */
    @Autowired
    private NotificationAdministrationHelper _notificationHelper;

    public LastEditDateTimeKeyword() {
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
        // The field is chosen by its ATTRIBUTE_UPDATED_ON role rather than by a field name.
        return _notificationHelper.getFieldValueByFieldRole(FieldRole.ATTRIBUTE_UPDATED_ON, dynamicItem);
    }

    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
                                     Map<String, Object> keywordsWorkingCache) {
        // HTML form returns the plain value unchanged.
        return resolveValue(dynamicItem, user, keywordsWorkingCache);
    }

}
