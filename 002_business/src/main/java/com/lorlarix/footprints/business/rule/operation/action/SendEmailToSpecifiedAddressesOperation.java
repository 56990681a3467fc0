/*
 * Handles the specified-addresses option of the email rule action, where recipients are typed
 * directly into the rule's email address argument. The argument text goes to the inherited
 * parseEmailAddresses and the parsed addresses become the raw address set of the result. No rule
 * context data and no application users are involved.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.stereotype.Component;

@Component
public class SendEmailToSpecifiedAddressesOperation extends SendEmailOperation {

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.SPECIFIED;
    }

    @Override
    SendEmailOperation.SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                    String emailAddresses,
                                                    String fieldName,
                                                    String linkType,
                                                    String assignmentFieldGuid,
                                                    String ruleDefinitionGuidArgument) {
        NopUtils.unused(emailAddresses, versionedDynamicItemRuleContext, linkType, ruleDefinitionGuidArgument, assignmentFieldGuid, fieldName);
        SendEmailOperation.SendEmailAddressee dto = new SendEmailOperation.SendEmailAddressee();
        // Parsing is left to the shared helper in the parent class, so the splitting rules match
        // the linked-items option, which also produces raw addresses.
        dto.setRawEmailAddresses(parseEmailAddresses(emailAddresses));
        return dto;
    }
}
