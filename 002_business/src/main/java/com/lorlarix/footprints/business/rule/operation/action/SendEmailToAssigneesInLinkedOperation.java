/*
 * Emails users assigned in a chosen field of items linked to the current item through a given link
 * type. It also gathers the notification templates of those linked item definitions and of their
 * containers. findEmailAddressesAndApplicationUsers parses the link type definition id and calls
 * processLinkedItems. That method resolves the link type's active version and walks the associated
 * item definitions of relationships that use that version. For each definition, it filters the
 * context's linked dynamic items by definition id and selects the assignment fields by internal
 * name or definition guid. getUsersIdsFromFields then turns those items' assignments into ids of
 * existing users. Both the ids and the templates are returned in one SendEmailAddressee.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailToAssigneesInLinkedOperation extends SendEmailOperation {

    /**
     * Used to check that each assigned user id still resolves to a user before it is added.
     */
    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Resolves a link type definition id to its currently active version.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.ASSIGNEES_IN_LINKED;
    }

    @Override
    SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                             String emailAddresses, String fieldName,
                                                             String linkType, String assignmentFieldGuid,
                                                             String ruleDefinitionGuidArgument) {
        // The literal address list and the rule guid play no part for this recipient type.
        NopUtils.unused(emailAddresses, ruleDefinitionGuidArgument);
        // At least one of the two ways of naming the assignment field must be non-blank, otherwise
        // Validate throws IllegalArgumentException with this message.
        Validate.isTrue(!StringUtils.isBlank(fieldName) || !StringUtils.isBlank(assignmentFieldGuid),
                "Both fieldName and assignmentFieldGuis are empty");
        Set<Long> userIds = Sets.newHashSet();
        Set<NotificationTemplateDefinitionVersion> templates = Sets.newHashSet();
        // linkType may hold comma-separated values and only the first is used, e.g. "42,7" gives
        // definition id 42; a non-numeric first value makes parseLong throw NumberFormatException.
        String rawLinkTypeId = linkType.split(",")[0];
        Long linkTypeDefinitionId = Long.parseLong(rawLinkTypeId);
        processLinkedItems(versionedDynamicItemRuleContext.getAllLinkedDynamicItem(),
                versionedDynamicItemRuleContext.getAssociatedItemVersions(),
                userIds,
                templates,
                linkTypeDefinitionId,
                fieldName,
                assignmentFieldGuid);
        SendEmailAddressee dto = new SendEmailAddressee();
        dto.setApplicationUserIds(userIds);
        dto.setNotificationTemplates(templates);
        return dto;
    }

    /**
     * Fills userIds and templates in place.
     */
    private void processLinkedItems(Collection<AggregateDynamicItem> allLinkedItems,
                                    Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associatedItems,
                                    Set<Long> userIds,
                                    Set<NotificationTemplateDefinitionVersion> templates,
                                    Long linkTypeDefinitionId,
                                    String fieldName,
                                    String assignmentFieldGuid) {
        // Matching below is done on this active version's id, so relationships tied to another
        // version of the same link type are not followed.
        LinkTypeDefinitionVersion linkType = _containerDefinitionService.findActiveVersionByDefinitionId(linkTypeDefinitionId);
        for (Map.Entry<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> entry : associatedItems.entrySet()) {
            if (entry.getKey().getLinkTypeDefinitionVersionId().equals(linkType.getId())) {
                Collection<ItemDefinitionVersion> itemDefinitions = entry.getValue();
                for (ItemDefinitionVersion itemDefinition : itemDefinitions) {
                    // Templates are collected for every matching item definition, even when no
                    // linked item of that definition exists.
                    templates.addAll(itemDefinition.findNotificationTemplateDefinitionVersions());
                    templates.addAll(
                            itemDefinition.getContainerDefinitionVersion().findNotificationTemplateDefinitionVersions());
                    List<AggregateDynamicItem> items = getDynamicItemsByItemDefinitionVersion(allLinkedItems, itemDefinition.getDefinition());
                    // Field selection and user lookups are skipped when no linked item belongs to
                    // this definition.
                    if (!items.isEmpty()) {
                        Set<FieldDefinitionVersion> fields = findFieldsWithAssigneeType(itemDefinition, fieldName, assignmentFieldGuid);
                        getUsersIdsFromFields(items, fields, userIds);
                    }
                }
            }
        }
    }

    /**
     * Compares against the definition id rather than a version id, so linked items created under
     * any version of the definition are kept.
     */
    private List<AggregateDynamicItem> getDynamicItemsByItemDefinitionVersion(Collection<AggregateDynamicItem> allLinkedItems,
                                                                              Definition itemDefinition) {
        List<AggregateDynamicItem> filteredItems = Lists.newArrayList();
        for (AggregateDynamicItem item : allLinkedItems) {
            if (item.getDefinitionId().equals(itemDefinition.getId())) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    private Set<FieldDefinitionVersion> findFieldsWithAssigneeType(ItemDefinitionVersion itemDefinitioVersion,
                                                                   final String fieldName,
                                                                   final String assignmentFieldGuid) {
        return Sets.filter(itemDefinitioVersion.findFieldDefinitionVersions(), new Predicate<FieldDefinitionVersion>() {
            @Override
            public boolean apply(FieldDefinitionVersion fieldDefinition) {
                // A non-blank field name takes precedence and the guid is then ignored; with both
                // blank, no field matches.
                if (StringUtils.isNotBlank(fieldName)) {
                    return fieldDefinition.getInternalName().equals(fieldName);
                } else {
                    if (StringUtils.isNotBlank(assignmentFieldGuid)) {
                        return fieldDefinition.getDefinitionGuid().equals(assignmentFieldGuid);
                    }
                    return false;
                }
            }
        });
    }

    /**
     * Each distinct user id is looked up once across all fields and items, because the map's keys
     * record ids already seen. Ids whose lookup returns null are left out, and assignments without
     * a user id are skipped rather than expanded as teams.
     */
    private void getUsersIdsFromFields(List<AggregateDynamicItem> items, Set<FieldDefinitionVersion> fields,
                                       Set<Long> userIds) {
        Map<Long, Boolean> userIdsMap = Maps.newHashMap();
        for (FieldDefinitionVersion field : fields) {
            for (AggregateDynamicItem item : items) {
                // Assignments are read by the field's definition id, so they match regardless of
                // field version.
                List<Assignment> assignments = item.getAssignmentsByField(field.getDefinition().getId());
                for (Assignment assignment : assignments) {
                    Long applicationUserId = assignment.getApplicationUserId();
                    if (applicationUserId != null) {
                        if (!userIdsMap.containsKey(applicationUserId)) {
                            ApplicationUser user = _userManagementService.findUserById(applicationUserId);
                            userIdsMap.put(applicationUserId, getValue(user));
                            if (user != null) {
                                userIds.add(applicationUserId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a lookup result to whether the user was found.
     */
    private Boolean getValue(ApplicationUser user) {
        if (user == null) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

}
