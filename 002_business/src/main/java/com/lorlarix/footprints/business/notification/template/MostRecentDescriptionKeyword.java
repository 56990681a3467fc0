/*
 * Resolves the "Most Recent Description" keyword as the item's value for the DESCRIPTION field
 * role, read through the notification administration helper. The recipient and the working cache
 * play no part in the result.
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

@Component("MostRecentDescriptionKeyword")
public class MostRecentDescriptionKeyword extends BaseKeyword {

    private static final String LABEL = "Most Recent Description";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    @Autowired
    private NotificationAdministrationHelper _notificationHelper;

    public MostRecentDescriptionKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * The value comes straight from getFieldValueByFieldRole, so whatever that helper returns for
     * an item without a description is passed on unchanged.
     */
    @Override
    public String resolveValue(final AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(notificationRecipientUser, keywordsWorkingCache);
        return _notificationHelper.getFieldValueByFieldRole(FieldRole.DESCRIPTION, aggregateDynamicItem);

    }

    /**
     * Delegates to resolveValue, so the HTML form is the same text as the plain form.
     */
    @Override
    public String resolveValueAsHtml(final AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        return resolveValue(aggregateDynamicItem, notificationRecipientUser, keywordsWorkingCache);
    }

}
