/*
 * Email action whose recipients come from one field on the item being changed; the field's text is
 * split into raw addresses.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.stereotype.Component;

@Component
public class SendEmailToAddressesInFieldOperation extends SendEmailOperation {

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.FIELD;
    }

    @Override
    SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, String emailsOrUsers,
            String emailFieldInternalName, String linkType, String assignmentFieldGuid, String ruleDefinitionGuidArgument)
    {
        NopUtils.unused(emailsOrUsers, assignmentFieldGuid, linkType, ruleDefinitionGuidArgument);

        SendEmailAddressee dto = new SendEmailAddressee();

        AggregateDynamicItem newDynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        Object value = newDynamicItem.getDynamicFieldValue(emailFieldInternalName);

        if (String.class.isInstance(value)) {
            dto.setRawEmailAddresses(parseEmailAddresses((String) value));
        }

        return dto;
    }

}
