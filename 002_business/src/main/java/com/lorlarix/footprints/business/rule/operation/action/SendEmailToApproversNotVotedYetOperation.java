/*
 * Picks, as email recipients, the approvers who have not voted yet on the current item, for the
 * APPROVERS_NOT_VOTED_YET recipient type. findEmailAddressesAndApplicationUsers uses the rule
 * definition guid to locate the voting metadata through the base class search. It then asks
 * UserNotificationsHelper which approvers of that vote have not voted on the context's new dynamic
 * item. The result carries only application user ids, with no templates or literal addresses.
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
public class SendEmailToApproversNotVotedYetOperation extends SendEmailToApproversBaseOperation {

    @Autowired
    private UserNotificationsHelper _userNotificationsHelper;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.APPROVERS_NOT_VOTED_YET;
    }

    @Override
    SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                             String emailAddresses,
                                                             String fieldName,
                                                             String linkType,
                                                             String assignmentFieldGuid,
                                                             String ruleDefinitionGuidArgument) {
        // Only the context and the rule definition guid influence the result; the other arguments
        // are accepted to satisfy the shared signature.
        NopUtils.unused(emailAddresses, assignmentFieldGuid, linkType, fieldName);
        // A set, so a user returned more than once by the helper is emailed only once.
        Set<Long> userIds = Sets.newHashSet();
        // Voting progress is read from the context's new dynamic item.
        AggregateDynamicItem newDynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        processVotingApproversNotVotedYet(versionedDynamicItemRuleContext.getItemDefinitionVersion(), newDynamicItem, userIds,
                ruleDefinitionGuidArgument);
        // Only user ids are filled in; the addressee's template and other fields are left as
        // constructed.
        SendEmailAddressee dto = new SendEmailAddressee();
        dto.setApplicationUserIds(userIds);
        return dto;
    }

    /**
     * Adds the helper's results into the caller's set rather than returning a new one.
     */
    private void processVotingApproversNotVotedYet(ItemDefinitionVersion itemDefinitionVersion,
                                                   AggregateDynamicItem dynamicItem, Set<Long> userIds,
                                                   String ruleGuid) {
        // If no voting entry is bound to the rule, the base search throws IllegalStateException
        // and no addressee is produced.
        VotingMetadataDefinitionVersion voting = searchVotingMetadataDefinitionVersion(itemDefinitionVersion, ruleGuid);
        userIds.addAll(_userNotificationsHelper.findApproversNotVotedYet(voting, dynamicItem));
    }

}
