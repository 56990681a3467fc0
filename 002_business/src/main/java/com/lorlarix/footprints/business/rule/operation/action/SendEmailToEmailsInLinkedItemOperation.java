/*
 * Collects email addresses from the items linked to the rule's current item through one chosen
 * link type, for the linked-items recipient option of the email rule action.
 * findEmailAddressesAndApplicationUsers takes the first comma-separated id from the link type
 * argument. processLinkedItems then resolves the active link type version and walks the context's
 * map of relationships to associated item definitions. For each item definition on a matching
 * relationship, the fields with email validation or the email role are picked.
 * gatherEmailValuesFromFields parses those field values from every linked item of that definition
 * into one shared set, and the result carries only raw addresses.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldValidationType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailToEmailsInLinkedItemOperation extends SendEmailOperation {

    /**
     * Argument indexes of the shared email action that this recipient option reads; exposed
     * read-only through getUsedRuleActionArguments.
     */
    private static final List<Integer> USED_RULE_ACTION_ARGUMENTS =
        Lists.newArrayList(SendEmail.ARGUMENT_INDEX_EMAIL_RECIPIENT_TYPE,
            SendEmail.ARGUMENT_INDEX_EMAIL_TEMPLATE,
            SendEmail.ARGUMENT_INDEX_EMAIL_IMPORTANCE,
            SendEmail.ARGUMENT_INDEX_EXCLUDE_ADDRESSES,
            SendEmail.ARGUMENT_INDEX_LINK_TYPE);
    /**
     * Turns the link type definition id from the argument into its active version, whose id is
     * compared with each relationship's link type version id.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.LINKED;
    }

    @Override
    SendEmailOperation.SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                                                String emailAddresses,
                                                                                String fieldName,
                                                                                String linkType,
                                                                                String assignmentFieldGuid,
                                                                                String ruleDefinitionGuidArgument) {
        // Only the link type and the rule context are used; the other arguments serve other
        // recipient options.
        NopUtils.unused(emailAddresses, ruleDefinitionGuidArgument, assignmentFieldGuid, fieldName);
        // Only the first entry of the comma-separated argument is used: for "12,34" the id is 12;
        // a non-numeric first entry makes parseLong throw NumberFormatException.
        String rawLinkTypeId = linkType.split(",")[0];
        Long linkTypeDefinitionId = Long.parseLong(rawLinkTypeId);
        final Collection<AggregateDynamicItem> allLinkedItems = versionedDynamicItemRuleContext.getAllLinkedDynamicItem();
        // A hash set, so an address found in several fields or linked items is kept once.
        Set<String> emails = Sets.newHashSet();
        // With no linked items there is nothing to read, so the link type lookup is skipped and
        // the result holds an empty address set.
        if (!allLinkedItems.isEmpty()) {
            processLinkedItems(allLinkedItems, versionedDynamicItemRuleContext.getAssociatedItemVersions(), emails, linkTypeDefinitionId);
        }
        SendEmailOperation.SendEmailAddressee dto = new SendEmailOperation.SendEmailAddressee();
        dto.setRawEmailAddresses(emails);
        return dto;
    }

    /**
     * Returns a view that rejects changes, so callers cannot alter the shared static list.
     */
    public static List<Integer> getUsedRuleActionArguments() {
        return ListUtils.unmodifiableList(USED_RULE_ACTION_ARGUMENTS);
    }

    /**
     * Adds to emails the addresses from every associated item definition whose relationship uses
     * the given link type; relationships of other link types are passed over.
     */
    private void processLinkedItems(Collection<AggregateDynamicItem> allLinkedItems,
                                    Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associatedItems,
                                    Set<String> emails,
                                    Long linkTypeDefinitionId) {
        LinkTypeDefinitionVersion linkType = _containerDefinitionService.findActiveVersionByDefinitionId(linkTypeDefinitionId);
        for (Map.Entry<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> entry : associatedItems.entrySet()) {
            // Compares against the active version's id, so a relationship recorded with another
            // version id of the same link type does not match.
            if (entry.getKey().getLinkTypeDefinitionVersionId().equals(linkType.getId())) {
                Collection<ItemDefinitionVersion> itemDefinitions = entry.getValue();
                for (ItemDefinitionVersion itemDefinition : itemDefinitions) {
                    Set<FieldDefinitionVersion> fields = findFieldsWithEmailValidationOrWithEmailRole(itemDefinition);
                    // Linked items are later matched to this item definition by definition id, not
                    // by version id.
                    Long relatedItemDefinitionId = itemDefinition.getDefinition().getId();
                    gatherEmailValuesFromFields(allLinkedItems, relatedItemDefinitionId, fields, emails);
                }
            }
        }
    }

    /**
     * Keeps fields with email validation or the email role and drops null entries; Sets.filter
     * returns a live filtered view of the field set, not a copy.
     */
    private Set<FieldDefinitionVersion> findFieldsWithEmailValidationOrWithEmailRole(ItemDefinitionVersion itemDefinitionVersion) {
        return Sets.filter(itemDefinitionVersion.findFieldDefinitionVersions(), new Predicate<FieldDefinitionVersion>() {
            @Override
            public boolean apply(FieldDefinitionVersion fieldDefinition) {
                if (fieldDefinition != null) {
                    return (fieldDefinition.getFieldValidationType() == FieldValidationType.EMAIL ||
                        fieldDefinition.getFieldRole() == FieldRole.EMAIL);
                }
                return false;
            }
        });
    }

    /**
     * Loops over fields outside and items inside; only items whose definition id equals
     * relatedItemDefinitionId are read, and each value is cast to String before
     * parseEmailAddresses splits it into addresses.
     */
    private void gatherEmailValuesFromFields(Collection<AggregateDynamicItem> items,
                                             Long relatedItemDefinitionId,
                                             Set<FieldDefinitionVersion> fields,
                                             Set<String> emails) {
        for (FieldDefinitionVersion field : fields) {
            String fieldName = field.getInternalName();
            for (AggregateDynamicItem item : items) {
                if (relatedItemDefinitionId.equals(item.getDefinitionId())) {
                    emails.addAll(parseEmailAddresses((String) item.getDynamicFieldValue(fieldName)));
                }
            }
        }
    }
}
