/*
 * Emails the users assigned in one field of the current item, named by assignmentFieldGuid, for
 * the ASSIGNEES recipient type. An assignment with a user id contributes that id once, if the user
 * lookup succeeds. An assignment without a user id is treated as a team assignment. That team's
 * email notification type decides whether all its members are added. The class also publishes the
 * indexes of the rule action arguments it reads.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailToAssigneesOperation extends SendEmailOperation {

    /**
     * Indexes of the send-email rule action arguments that this recipient type uses, exposed
     * through getUsedRuleActionArguments.
     */
    private static final List<Integer> USED_RULE_ACTION_ARGUMENTS = Lists.newArrayList(
        SendEmail.ARGUMENT_INDEX_EMAIL_RECIPIENT_TYPE,
        SendEmail.ARGUMENT_INDEX_EMAIL_TEMPLATE,
        SendEmail.ARGUMENT_INDEX_EMAIL_IMPORTANCE,
        SendEmail.ARGUMENT_INDEX_EXCLUDE_ADDRESSES,
        SendEmail.ARGUMENT_INDEX_PRIMARY_EMAIL,
        SendEmail.ARGUMENT_INDEX_SECONDARY_EMAIL,
        SendEmail.ARGUMENT_INDEX_TERTIARY_EMAIL,
        SendEmail.ARGUMENT_INDEX_USER_DESIGNATED_EMAILS,
        SendEmail.ARGUMENT_INDEX_ASSIGNMENT_FIELD_GUID);

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private UserManagementTeamService _userManagementTeamService;

    @Override
    NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient() {
        return NotificationServiceWrapper.SendEmailActionRecipient.ASSIGNEES;
    }

    @Override
    SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
                                                             String emailAddresses, String fieldName,
                                                             String linkType, String assignmentFieldGuid,
                                                             String ruleDefinitionGuidArgument) {
        NopUtils.unused(emailAddresses, ruleDefinitionGuidArgument, linkType, fieldName);
        // The assignment field guid is required: null makes Validate throw NullPointerException
        // and an empty string makes it throw IllegalArgumentException.
        Validate.notEmpty(assignmentFieldGuid);
        // Unlike the linked variant, the field is found only by guid on the current item's own
        // definition.
        FieldDefinitionVersion fieldDefinitionVersion = versionedDynamicItemRuleContext.getItemDefinitionVersion()
                .findFieldByDefinitionGuid(assignmentFieldGuid);
        Set<Long> userIds = Sets.newHashSet();
        // Its keys mark user ids already looked up, so a user assigned twice triggers only one
        // findUserById call.
        Map<Long, Boolean> userMap = Maps.newHashMap();
        // The same collection is later handed to processTeams so that team rules can check for
        // individual assignees.
        Collection<Assignment> assignments = getCurrentAssignmentsByField(versionedDynamicItemRuleContext, fieldDefinitionVersion);
        for (Assignment assignment : assignments) {
            Long applicationUserId = assignment.getApplicationUserId();
            if (applicationUserId != null) {
                if (!userMap.containsKey(applicationUserId)) {
                    ApplicationUser user = _userManagementService.findUserById(applicationUserId);
                    userMap.put(applicationUserId, getValue(user));
                    if (user != null) {
                        userIds.add(applicationUserId);
                    }
                }
            } else { // no user set, treated as a team assignment
                // Each team assignment is processed separately; members of a team that appears
                // twice are absorbed by the set.
                processTeams(userIds, assignment.getTeamId(), assignments);
            }
        }
        SendEmailAddressee dto = new SendEmailAddressee();
        dto.setApplicationUserIds(userIds);
        return dto;
    }

    /**
     * Returns the static list itself, so every caller shares the same instance.
     */
    public static List<Integer> getUsedRuleActionArguments() {
        return USED_RULE_ACTION_ARGUMENTS;
    }

    private Boolean getValue(ApplicationUser user) {
        if (user == null) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * approvers is the caller's userIds set and members are added to it directly. ALWAYS adds
     * every member and NEVER adds none. NO_INDIVIDUALS_ASIGNED adds members only when no
     * assignment in the list names both this team and a user. Any other value throws
     * IllegalStateException.
     */
    private void processTeams(Set<Long> approvers, Long teamId, Collection<Assignment> assignments) {
        Team team = _userManagementTeamService.getTeamById(teamId);
        switch (team.getEmailNotificationType()) {
            case ALWAYS:
                addUsersFromTeam(approvers, teamId);
                break;
            case NEVER:
                break;
            case NO_INDIVIDUALS_ASIGNED:
                // Example: assignments [team 5 with no user, team 5 with user 9] count as
                // individuals assigned, so team 5's members are not added.
                if (!hasIndividualsAssigned(assignments, teamId)) {
                    addUsersFromTeam(approvers, teamId);
                }
                break;
            default:
                throw new IllegalStateException("Unknown TeamEmailNotificationType option");
        }
    }

    /**
     * True as soon as one assignment has this team id and a non-null user id; an empty collection
     * gives false.
     */
    private boolean hasIndividualsAssigned(Collection<Assignment> assignments, Long teamId) {
        for (Assignment assignment : assignments) {
            if (teamId.equals(assignment.getTeamId()) && assignment.getApplicationUserId() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Team members are added without the findUserById existence check used for individual
     * assignments.
     */
    private void addUsersFromTeam(Set<Long> approvers, Long teamId) {
        for (ApplicationUser user : _userManagementTeamService.findTeamMembers(teamId)) {
            approvers.add(user.getId());
        }
    }

}
