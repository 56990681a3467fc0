/*
 * Addresses the vote-submitter option of the email rule action to the application user recorded on
 * the rule context itself, rather than to any field of the item. When the context has no user id,
 * the result holds an empty set of application user ids.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class SendEmailToVoteSubmitterOperation extends SendEmailOperation{

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.VOTE_SUBMITTER;
    }

    @Override
    SendEmailOperation.SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                    String emailAddresses,
                                                    String fieldName,
                                                    String linkType,
                                                    String assignmentFieldGuid,
                                                    String ruleDefinitionGuidArgument) {
        NopUtils.unused(emailAddresses, linkType, assignmentFieldGuid, ruleDefinitionGuidArgument, fieldName);
        Set<Long> userIds = Sets.newHashSet();
        // Unlike the submitter and last-agent options, no item field is read; the id comes
        // straight from the context.
        Long userIdInItemRuleContext = versionedDynamicItemRuleContext.getApplicationUserId();
        if (userIdInItemRuleContext != null) {
            userIds.add(userIdInItemRuleContext);
        }
        SendEmailOperation.SendEmailAddressee dto = new SendEmailOperation.SendEmailAddressee();
        // An empty set is assigned even when no user was found, so the result never carries a null
        // id set from this option.
        dto.setApplicationUserIds(userIds);
        return dto;
    }
}
