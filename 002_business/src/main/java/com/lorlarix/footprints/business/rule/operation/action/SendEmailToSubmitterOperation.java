/*
 * Resolves the recipient for the submitter option of the email rule action: the application user
 * held in the item's field with the created-by attribute role. The value comes from the new item
 * in the rule context and is turned into a user id by the injected long converter. The result
 * carries that id as an application user, with no raw addresses set.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.rule.operation.argumentconverter.ToLongConverter;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailToSubmitterOperation extends SendEmailOperation {
    /**
     * Converts the raw field value, typed only as Object here, into a Long user id or null.
     */
    @Autowired
    private ToLongConverter _toLongConverter;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.SUBMITTER;
    }

    @Override
    SendEmailOperation.SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                                                String emailAddresses,
                                                                                String fieldName,
                                                                                String linkType,
                                                                                String assignmentFieldGuid,
                                                                                String ruleDefinitionGuidArgument) {
        NopUtils.unused(emailAddresses, assignmentFieldGuid, linkType, ruleDefinitionGuidArgument, fieldName);
        final AggregateDynamicItem newDynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        Set<Long> userIds = Sets.newHashSet();
        final FieldDefinitionVersion fieldDefinitionVersion = versionedDynamicItemRuleContext.getItemDefinitionVersion().
            findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY);
        SendEmailOperation.SendEmailAddressee dto = new SendEmailOperation.SendEmailAddressee();
        // Without a created-by field the id set is never assigned on the result.
        if(fieldDefinitionVersion != null){
            final Object value = newDynamicItem.getDynamicFieldValue(fieldDefinitionVersion.getInternalName());
            final Long userId = _toLongConverter.apply(value);
            // A null conversion leaves the set empty; the empty set is still assigned below.
            if (userId != null) {
                userIds.add(userId);
            }
            dto.setApplicationUserIds(userIds);
        }
        return dto;
    }
}
