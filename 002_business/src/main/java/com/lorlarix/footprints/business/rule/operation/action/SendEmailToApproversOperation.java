/*
 * Emails every approver of the vote tied to the executing rule, for the APPROVERS recipient type.
 * findEmailAddressesAndApplicationUsers passes the rule definition guid to the base class search
 * to find the voting metadata. It then asks UserNotificationsHelper for that vote's approvers
 * against the context's new dynamic item. Only application user ids are returned, with no
 * templates.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailToApproversOperation extends SendEmailToApproversBaseOperation {

    @Autowired
    private UserNotificationsHelper _userNotificationsHelper;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.APPROVERS;
    }

    @Override
    SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                             String emailAddresses, String fieldName,
                                                             String linkType, String assignmentFieldGuid,
                                                             String ruleDefinitionGuidArgument) {
        // Only the context and the rule definition guid matter here; the remaining arguments exist
        // for the common signature.
        NopUtils.unused(emailAddresses, assignmentFieldGuid, linkType, fieldName);
        // Collected into a set, so duplicate ids from the helper collapse to one recipient.
        Set<Long> userIds = Sets.newHashSet();
        AggregateDynamicItem newDynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        processVotingApprovers(versionedDynamicItemRuleContext.getItemDefinitionVersion(), newDynamicItem, userIds,
                ruleDefinitionGuidArgument);
        SendEmailAddressee dto = new SendEmailAddressee();
        dto.setApplicationUserIds(userIds);
        return dto;
    }

    /**
     * Fills the caller's set in place; the lookup throws IllegalStateException when no voting
     * entry matches the rule.
     */
    private void processVotingApprovers(ItemDefinitionVersion itemDefinitionVersion,
                                        AggregateDynamicItem dynamicItem,
                                        Set<Long> userIds, String ruleGuid) {
        VotingMetadataDefinitionVersion voting = searchVotingMetadataDefinitionVersion(itemDefinitionVersion, ruleGuid);
        // Unlike the not-voted-yet variant, this includes approvers regardless of whether they
        // have already voted.
        userIds.addAll(_userNotificationsHelper.findApprovers(voting, dynamicItem));
    }

}
