/*
 * Resolves to the user name of whoever created the item. It first checks through the
 * administration helper that the item has a created-by field. It then scans the field definitions
 * of the active definition version for one with the created-by role and a value on the item. That
 * value is either already a user name, when the item's dependency filter loaded the created-by and
 * updated-by fields, or a numeric user id resolved through UserUtils. Every path that finds
 * nothing yields the empty string.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CreatorKeyword.
 */
@Component("CreatorKeyword")
public class CreatorKeyword extends BaseKeyword {

    private static final String LABEL = "Creator";

    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private NotificationAdministrationHelper _notificationHelper;

    /**
     * The CONSTRUCTOR.
     */
    public CreatorKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(new Object[] { user, keywordsWorkingCache });

        /*
         * Determine creator user from 'created by' field of dynamic item
         */
        Object createdByAttribute = _notificationHelper
                .getDynamicItemFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY, dynamicItem);
        // No created-by field on the item means no creator; the result is an empty string rather
        // than null.
        if (createdByAttribute == null)
            return "";

        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                .findDefinitionVersionByDefinitionIdAndStatus(
                        dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        // Item values are looked up by each field definition's internal name.
        Map<String, Object> ticketValuesByFieldName = dynamicItem.getDynamicFieldValuesByFieldName();

        // Without a dependency filter, the stored value is treated as a user id.
        boolean isCreatedByLoaded = dynamicItem.getDependencyFilter() == null ? false
                : dynamicItem.getDependencyFilter()
                        .isLoadingUpdatedByCreatedByFields();

        // find the selected value in order to resolve the username
        Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
        // The Set's iteration order decides which field is taken when more than one carries the
        // created-by role; the first match with a non-null value returns.
        for (FieldDefinitionVersion fieldDefVersion : fields) {

            if (ticketValuesByFieldName.get(fieldDefVersion.getInternalName()) != null) {

                if (fieldDefVersion.getFieldRole() == FieldRole.ATTRIBUTE_CREATED_BY) {

                    // When loaded, the field already holds the user name instead of the user id.
                    if (isCreatedByLoaded) {
                        return ticketValuesByFieldName.get(fieldDefVersion.getInternalName()).toString();
                    }
                    // The value's text is parsed with Long.valueOf, so "42" looks up user 42,
                    // while non-numeric text throws NumberFormatException.
                    return UserUtils.getAnyUserNameById(
                            Long.valueOf(ticketValuesByFieldName.get(fieldDefVersion.getInternalName()).toString()));
                }
            }
        }

        // Reached when no field with the created-by role has a value on the item.
        return "";
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        // The HTML form returns the same text as resolveValue.
        return resolveValue(dynamicItem, user, keywordsWorkingCache);
    }
}
