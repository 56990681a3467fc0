/*
 * Applies rule actions to assignment fields, which are the lists of user and team assignees on an
 * item. Setting a value directly does nothing and reports no change. Copying works only when the
 * target processor is also an AssignmentFieldProcessor. A local copy moves assignments between two
 * fields of the same item. A copy from a linked item also keeps only the users and teams found in
 * the destination container's workspace. Both copy paths add to or remove from the list returned
 * by the item's getAssignments() and report whether it changed, so the base class can mark state
 * and audit, and getStringFieldValue renders a field's assignees as readable names.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssignmentFieldProcessor extends AuditableFieldProcessor {

    /**
     * Used to list a workspace's teams for the container check and to look up a team's name for
     * display.
     */
    @Autowired
    private UserManagementTeamService _userManagementTeamService;
    /**
     * Supplies the agents of a workspace when a user assignment is checked against the destination
     * container.
     */
    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Always returns false, so the inherited setFieldValue never marks state changed or audits for
     * an assignment field; assignees change only through the copy methods.
     */
    @Override
    public boolean setFieldValueInternal(final AggregateDynamicItemRuleContext context,
            final String fieldInternalName, final Object value) {
        NopUtils.unused(new Object[]{context, fieldInternalName, value});
        return false;
    }

    /**
     * Copies only into another assignment field. It returns true when the item's assignment list
     * differs after the copy, so copyFieldTo marks state changed and audits.
     */
    @Override
    public boolean copyFieldToInternal(final AggregateDynamicItemRuleContext context, final Long ruleDefinitionId,
            final String copyFromField, final String copyToField, final FieldProcessor toField,
            final SetFieldValueAssignmentCopyType assignmentCopyType) {
        NopUtils.unused(new Object[]{ruleDefinitionId});
        // Any other kind of target processor leaves the item untouched and returns false.
        if (toField instanceof AssignmentFieldProcessor) {
            final ItemDefinitionVersion itemDefinitionVersion = context.getItemDefinitionVersion();
            final FieldDefinitionVersion toFieldVersion = itemDefinitionVersion.findFieldByInternalName(copyToField);
            final FieldDefinitionVersion fromFieldVersion = itemDefinitionVersion.findFieldByInternalName(copyFromField);

            // Holds a single destination-to-source pair, keyed by the destination field as
            // updateLocalAssignees expects.
            final Map<FieldDefinitionVersion, FieldDefinitionVersion> oldAssignFieldsToNew = Maps.newHashMap();
            oldAssignFieldsToNew.put(toFieldVersion, fromFieldVersion);
            // The snapshot and the later result are both sets, so a change in order alone does not
            // count; only assignments added or removed, judged by Assignment equality, make the
            // result true.
            final Set<Assignment> before = Sets.newHashSet(context.getNewDynamicItem().getAssignments());
            updateLocalAssignees(oldAssignFieldsToNew, context.getNewDynamicItem(), assignmentCopyType);
            return !before.equals(Sets.newHashSet(context.getNewDynamicItem().getAssignments()));
        }
        return false;
    }

    @Override
    public boolean copyFieldValueFromLinkedItemInternal(final AggregateDynamicItemRuleContext context,
            final Long ruleDefinitionId, final ItemDefinitionVersion itemDefinitionVersion,
            final ItemDefinitionVersion linkedDefinitionVersion, final AggregateDynamicItem linkedDynamicItem,
            final String externalName, final String copyFromField, final String copyToField,
            final FieldProcessor toField, final SetFieldValueAssignmentCopyType assignmentCopyType) {
        NopUtils.unused(new Object[]{copyFromField, copyToField, ruleDefinitionId});
        // Non-assignment targets return false without reading the linked item.
        if (toField instanceof AssignmentFieldProcessor) {
            final Map<FieldDefinitionVersion, FieldDefinitionVersion> oldAssignFieldsToLineked = Maps.newHashMap();
            // Both fields are found by the same external name, one in the current item's
            // definition and one in the linked definition, so the copy pairs fields that share
            // that name.
            oldAssignFieldsToLineked.put(context.getItemDefinitionVersion().findFieldByExternalName(externalName),
                    linkedDefinitionVersion.findFieldByExternalName(externalName));
            // The container id comes from the itemDefinitionVersion argument, not from the
            // context, and decides which users and teams may be copied.
            return updateLinkedAssignees(oldAssignFieldsToLineked, context.getNewDynamicItem(), linkedDynamicItem,
                    assignmentCopyType, itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId());
        }
        return false;
    }

    /**
     * For each destination-to-linked field pair, copies the linked item's assignments into the
     * destination item's assignment list. Only users or teams belonging to the destination
     * container are copied. RE_ASSIGN first clears the destination field. ADD_SELECTED skips
     * assignments already present there. Any other copy type adds nothing. Returns true when at
     * least one assignment was added or removed.
     */
    protected boolean updateLinkedAssignees(
            final Map<FieldDefinitionVersion, FieldDefinitionVersion> oldAssignFieldsToLinked,
            final AggregateDynamicItem destDynamicItem, final AggregateDynamicItem linkedDynamicItem,
            final SetFieldValueAssignmentCopyType assignmentCopyType, final long destContainerDefinitionId) {
        boolean valueChanged = false;
        List<Assignment> currentDestAssignments = destDynamicItem.getAssignments();
        final List<Assignment> currentLinkedAssignments = linkedDynamicItem.getAssignments();
        for (final Map.Entry<FieldDefinitionVersion, FieldDefinitionVersion> entry : oldAssignFieldsToLinked.entrySet()) {
            final FieldDefinitionVersion destField = entry.getKey();
            if (assignmentCopyType == SetFieldValueAssignmentCopyType.RE_ASSIGN) {
                // Clearing happens before the linked assignments are scanned, so RE_ASSIGN
                // replaces rather than merges. A RE_ASSIGN that only removes returns true.
                valueChanged |= currentDestAssignments.removeAll(destDynamicItem.getAssignmentsByField(destField.getDefinition().getId()));
            }
            // Collected per destination field before anything is added, so a user or team
            // appearing more than once in the linked field is added only once.
            final Map<Long, Long> userIdWithTeamIdMap = Maps.newHashMap();
            final Set<Long> teamIds = Sets.newHashSet();
            final FieldDefinitionVersion linkedField = entry.getValue();
            for (final Assignment assignment : getAssignmentsByField(currentLinkedAssignments, linkedField)) {
                // The destination set is rebuilt for each linked assignment, but additions wait
                // until after this loop, so it always sees the destination as it stood after any
                // RE_ASSIGN clear.
                if (assignmentCopyType == SetFieldValueAssignmentCopyType.ADD_SELECTED && !isAssignmentExistsInDestField(
                        assignment, getAssignmentsByField(currentDestAssignments, destField))) {
                    if (isAssignmentExistsForDestContainer(destContainerDefinitionId, assignment)) {
                        addAssignment(userIdWithTeamIdMap, teamIds, assignment);
                    }
                } else if (assignmentCopyType == SetFieldValueAssignmentCopyType.RE_ASSIGN && isAssignmentExistsForDestContainer(destContainerDefinitionId, assignment)) {
                    addAssignment(userIdWithTeamIdMap, teamIds, assignment);
                }
            }

            // Each user entry becomes an assignment carrying the user id and the team id recorded
            // with it, which may be null, bound to the destination item and field.
            if (!userIdWithTeamIdMap.isEmpty()) {
                for (final Map.Entry<Long, Long> userIdWithTeamId : userIdWithTeamIdMap.entrySet()) {
                    currentDestAssignments.add(new Assignment(destDynamicItem.getDefinitionId(), destDynamicItem.getId(),
                            userIdWithTeamId.getKey(), userIdWithTeamId.getValue(), destField.getDefinition().getId(),
                            false));
                }
                valueChanged = true;
            }
            // Team entries become team-only assignments with a null user id.
            if (!teamIds.isEmpty()) {
                for (final Long teamId : teamIds) {
                    currentDestAssignments.add(new Assignment(destDynamicItem.getDefinitionId(), destDynamicItem.getId(),
                            null, teamId, destField.getDefinition().getId(), false));
                }
                valueChanged = true;
            }
        }
        return valueChanged;
    }

    /**
     * Queries the service on every call, so a linked field with n assignments causes n workspace
     * lookups. The container definition id is passed as the workspace id. Team assignments are
     * matched by team id against the workspace's teams, all others by application user id against
     * its agents, and the result is false when nothing matches.
     */
    private boolean isAssignmentExistsForDestContainer(final Long destContainerDefinitionId,
            final Assignment assignment) {
        boolean result = false;
        if (assignment.isTeamAssignment()) {
            final Collection<Team> teams = _userManagementTeamService
                    .findTeamsByWorkspaceId(destContainerDefinitionId);
            for (final Team team : teams) {
                if (team.getId().equals(assignment.getTeamId())) {
                    result = true;
                    break;
                }
            }
        } else {
            final Collection<ApplicationUser> users = _userManagementService
                    .findAllAgentsByWorkspaceId(destContainerDefinitionId);
            for (final ApplicationUser user : users) {
                if (user.getId().equals(assignment.getApplicationUserId())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Follows the same scheme as updateLinkedAssignees, but source and destination are fields of
     * one item and there is no container check, so every source assignee is eligible. It returns
     * nothing; copyFieldToInternal compares snapshots instead.
     */
    private void
            updateLocalAssignees(final Map<FieldDefinitionVersion, FieldDefinitionVersion> oldAssignFieldsToNew,
                    final AggregateDynamicItem newDynamicItem,
                    final SetFieldValueAssignmentCopyType assignmentCopyType) {
        final List<Assignment> currentItemAssignments = newDynamicItem.getAssignments();
        for (final Map.Entry<FieldDefinitionVersion, FieldDefinitionVersion> entry : oldAssignFieldsToNew.entrySet()) {
            final FieldDefinitionVersion destField = entry.getKey();
            if (assignmentCopyType == SetFieldValueAssignmentCopyType.RE_ASSIGN) {
                // Removal happens before the source field is read, so when source and destination
                // are the same field, RE_ASSIGN leaves that field empty.
                currentItemAssignments.removeAll(getAssignmentsByField(currentItemAssignments, destField));
            }
            final Map<Long, Long> userIdWithTeamIdMap = Maps.newHashMap();
            final Set<Long> teamIds = Sets.newHashSet();
            final FieldDefinitionVersion sourceField = entry.getValue();
            // The stream collects into a new set, so appending to currentItemAssignments
            // afterwards does not disturb this iteration.
            for (final Assignment assignment : getAssignmentsByField(currentItemAssignments, sourceField)) {
                if (assignmentCopyType == SetFieldValueAssignmentCopyType.ADD_SELECTED && !isAssignmentExistsInDestField(
                        assignment, getAssignmentsByField(currentItemAssignments, destField))) {
                    addAssignment(userIdWithTeamIdMap, teamIds, assignment);
                } else if (assignmentCopyType == SetFieldValueAssignmentCopyType.RE_ASSIGN) {
                    addAssignment(userIdWithTeamIdMap, teamIds, assignment);
                }
            }
            if (!userIdWithTeamIdMap.isEmpty()) {
                for (final Map.Entry<Long, Long> userIdWithTeamId : userIdWithTeamIdMap.entrySet()) {
                    currentItemAssignments
                            .add(new Assignment(newDynamicItem.getDefinitionId(), newDynamicItem.getId(),
                                    userIdWithTeamId.getKey(), userIdWithTeamId.getValue(),
                                    destField.getDefinition().getId(), false));
                }
            }
            if (!teamIds.isEmpty()) {
                for (final Long teamId : teamIds) {
                    currentItemAssignments.add(new Assignment(newDynamicItem.getDefinitionId(), newDynamicItem.getId(),
                            null, teamId, destField.getDefinition().getId(), false));
                }
            }
        }
    }

    /**
     * A team assignment contributes only its team id. Any other contributes its user id mapped to
     * its team id, so a later entry for the same user replaces the earlier team id, in the set's
     * iteration order.
     */
    private void addAssignment(final Map<Long, Long> userIdWithTeamIdMap, final Set<Long> teamIds,
            final Assignment assignment) {
        if (assignment.isTeamAssignment()) {
            teamIds.add(assignment.getTeamId());
        } else {
            userIdWithTeamIdMap.put(assignment.getApplicationUserId(), assignment.getTeamId());
        }
    }

    /**
     * A destination entry with isTeamAssignment() true matches on team id alone, and any other on
     * application user id alone. Example: the destination holds team 5, and copying a user
     * assignment whose team id is 5 counts as existing, so ADD_SELECTED skips it.
     */
    private boolean isAssignmentExistsInDestField(final Assignment assignmentToCopy,
            final Set<Assignment> destAssignments) {
        for (final Assignment destAssignment : destAssignments) {
            if (destAssignment.isTeamAssignment()) {
                if (destAssignment.getTeamId().equals(assignmentToCopy.getTeamId())) {
                    return true;
                }
            } else {
                if (destAssignment.getApplicationUserId().equals(assignmentToCopy.getApplicationUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares each assignment's field id with the definition id of the given field version. The
     * result is a fresh set, so entries equal under Assignment.equals collapse into one.
     */
    private Set<Assignment> getAssignmentsByField(final List<Assignment> list, final FieldDefinitionVersion field) {
        return list.stream().filter(assignment -> assignment.getFieldId().equals(field.getDefinition().getId()))
                .collect(Collectors.toSet());
    }

    /**
     * Joins the field's assignees with ", ". An entry with both ids renders as "team:user", a
     * team-only entry as the team name, and anything else as the user name. Example: team
     * "Support" with user "agent1", plus a user-only "agent2", gives "Support:agent1, agent2".
     * Both a null and an empty collection yield "".
     */
    @Override
    public String getStringFieldValue(final AggregateDynamicItemRuleContext context, final String fieldInternalName) {
        FieldDefinitionVersion field = context.getItemDefinitionVersion().findFieldByInternalName(fieldInternalName);
        final Collection<Assignment> assignments = context.getNewDynamicItem()
                .getAssignmentsByField(field.getDefinition().getId());
        if (assignments == null) {
            return "";
        }

        // Collections2.transform returns a lazy view, so names are resolved while StringUtils.join
        // iterates it, one lookup per name.
        final Collection<String> userNames = Collections2.transform(assignments, new Function<Assignment, String>() {

            @Override
            public String apply(final Assignment assignment) {
                if (assignment == null) {
                    return "";
                }
                if (assignment.getTeamId() != null && assignment.getApplicationUserId() != null) {
                    return resolveTeamName(assignment.getTeamId()) + ":"
                            + resolveUserName(assignment.getApplicationUserId());
                } else if (assignment.getTeamId() != null) {
                    return resolveTeamName(assignment.getTeamId());
                } else {
                    return resolveUserName(assignment.getApplicationUserId());
                }
            }
        });
        return StringUtils.join(userNames, ", ");
    }

    /**
     * Package-private and non-final, so a subclass in this package can replace the user-name
     * lookup.
     */
    String resolveUserName(final long userId) {
        return UserUtils.getAnyUserNameByIdUnsecured(userId);
    }

    /**
     * Fetches the team on every call, so each team-bearing assignment in getStringFieldValue costs
     * one service lookup.
     */
    String resolveTeamName(final long teamId) {
        return _userManagementTeamService.getTeamById(teamId).getName();
    }
}
