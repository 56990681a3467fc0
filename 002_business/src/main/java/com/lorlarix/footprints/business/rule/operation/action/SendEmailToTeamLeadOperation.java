/*
 * Resolves team leads for the team-lead option of the email rule action. It walks the assignments
 * of the new item in the rule context, and for each assignment that names a team but no individual
 * user it asks the notifications helper for that team's lead. Distinct lead ids become the
 * application users of the result.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailToTeamLeadOperation extends SendEmailOperation {
    @Autowired
    private UserNotificationsHelper _userNotificationsHelper;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.TEAMLEAD;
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
        Map<Long, Long> userMap = Maps.newHashMap();
        for (Assignment assignment : versionedDynamicItemRuleContext.getNewDynamicItem().getAssignments()) {
            Long teamId = assignment.getTeamId();
            // Assignments to a specific user are skipped even when they also carry a team id; only
            // team-only assignments count.
            if (teamId != null && assignment.getApplicationUserId() == null) {
                Long userId = null;
                // userMap caches the lookup per team, null results included, so repeated
                // assignments to one team cost one lookup.
                if (!userMap.containsKey(teamId)) {
                    userId = _userNotificationsHelper.findTeamLead(teamId);
                    userMap.put(teamId, userId);
                    if (userId != null) {
                        // A lead found for two teams is added once because userIds is a set.
                        userIds.add(userId);
                    }
                }
            }
        }
        SendEmailOperation.SendEmailAddressee dto = new SendEmailOperation.SendEmailAddressee();
        dto.setApplicationUserIds(userIds);
        return dto;
    }
}
