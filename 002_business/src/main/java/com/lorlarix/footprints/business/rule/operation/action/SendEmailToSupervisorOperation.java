/*
 * Resolves the supervisors of the users currently assigned through one assignment field, for the
 * supervisor option of the email rule action. The field is found by the definition guid passed as
 * assignmentFieldGuid, and its current assignments come from the inherited
 * getCurrentAssignmentsByField. Each assigned user's supervisor is looked up within the workspace
 * that owns the item definition. The distinct supervisor ids become the application users of the
 * result.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailToSupervisorOperation extends SendEmailOperation {
    @Autowired
    private UserNotificationsHelper _userNotificationsHelper;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.SUPERVISOR;
    }

    @Override
    SendEmailOperation.SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                    String emailAddresses,
                                                    String fieldName,
                                                    String linkType,
                                                    String assignmentFieldGuid,
                                                    String ruleDefinitionGuidArgument) {
        NopUtils.unused(emailAddresses, linkType, ruleDefinitionGuidArgument, fieldName);
        Set<Long> userIds = Sets.newHashSet();
        final FieldDefinitionVersion fieldDefinitionVersion = versionedDynamicItemRuleContext.getItemDefinitionVersion().findFieldByDefinitionGuid(assignmentFieldGuid);

        final Collection<Assignment> assignments = getCurrentAssignmentsByField(versionedDynamicItemRuleContext, fieldDefinitionVersion);
        // The workspace id is the definition id of the container holding the item definition;
        // supervisor lookups are scoped to it.
        long workspaceId = versionedDynamicItemRuleContext.getItemDefinitionVersion().getContainerDefinitionVersion().getDefinition().getId();

        // Maps each assigned user to the supervisor found for them, so a user in several
        // assignments triggers one lookup only.
        Map<Long, Long> userMap = Maps.newHashMap();
        for (Assignment assignment : assignments) {
            Long userId = assignment.getApplicationUserId();
            // Assignments without an application user have no one to find a supervisor for and are
            // skipped.
            if (userId == null) {
                continue;
            }
            Long supervisorId = null;
            if (!userMap.containsKey(userId)) {
                supervisorId = _userNotificationsHelper.findSupervisor(userId, workspaceId);
                // The result is cached even when null, so a user without a supervisor is not
                // looked up again.
                userMap.put(userId, supervisorId);
                if (supervisorId != null) {
                    // Two users sharing a supervisor yield one id, since userIds is a set.
                    userIds.add(supervisorId);
                }
            }
        }
        SendEmailOperation.SendEmailAddressee dto = new SendEmailOperation.SendEmailAddressee();
        dto.setApplicationUserIds(userIds);
        return dto;
    }
}
