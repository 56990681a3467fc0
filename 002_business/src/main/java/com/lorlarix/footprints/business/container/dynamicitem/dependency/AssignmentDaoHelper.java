/*
 * Brings the stored assignments of one dynamic item in line with the assignments it now carries,
 * for each assignment-type field of the item's definition version. updateAssignments groups the
 * stored assignments by field. For each field it compares stored against incoming by a team/user
 * key, validates the merged result and queues the differences. Only after every field has been
 * validated are the removals and then the additions written through the DAO and audited, and the
 * returned map gives each field's resulting assignments.
 */
package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.assignment.AssignmentValidator;
import com.lorlarix.footprints.business.container.audit.DynamicItemAssignmentAuditHelper;
import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssignmentDaoHelper {

    @Autowired
    private AssignmentDao _assignmentDao;

    @Autowired
    private DynamicItemAssignmentAuditHelper _auditHelper;

    @Autowired
    private AssignmentValidator _assignmentValidator;

    /**
     * Returns an entry for every assignment field of the version; a field with neither stored nor
     * incoming assignments maps to an empty list.
     */
    public Map<Long, List<Assignment>> updateAssignments(ItemDefinitionVersion itemVersion,
            AggregateDynamicItem dynamicItem) {
        // One empty list is seeded per assignment field so that each such field is processed and
        // appears in the result; stored assignments whose field is not in this map are skipped
        // below.
        Map<Long, List<Assignment>> oldAssignmentsByFieldId = Maps.newHashMap();
        Set<FieldDefinitionVersion> assignmentFields = itemVersion.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD);
        for (FieldDefinitionVersion assignmentField : assignmentFields) {
            oldAssignmentsByFieldId.put(assignmentField.getDefinition().getId(), new ArrayList<Assignment>());
        }
        // A new item has nothing stored yet, so the lookup is skipped and every incoming
        // assignment becomes an addition.
        if (!dynamicItem.isNew()) {
            List<Assignment> oldAssignments = _assignmentDao.findByItemId(itemVersion.getItemDefinitionId(),
                    dynamicItem.getId());
            if (CollectionUtils.isNotEmpty(oldAssignments)) {
                for (Assignment assignee : oldAssignments) {
                    if (oldAssignmentsByFieldId.get(assignee.getFieldId()) != null) {
                        oldAssignmentsByFieldId.get(assignee.getFieldId()).add(assignee);
                    }
                }
            }
        }
        List<Assignment> assignmentsToAdd = new ArrayList<Assignment>();
        List<Assignment> assignmentsToRemove = new ArrayList<Assignment>();
        Map<Long, List<Assignment>> resultAssignemntsByFieldId = Maps.newHashMap();
        for (Entry<Long, List<Assignment>> oldAssignmentsByField : oldAssignmentsByFieldId.entrySet()) {
            Long fieldDefinitionId = oldAssignmentsByField.getKey();
            List<Assignment> newAssignments = dynamicItem.getAssignmentsByField(fieldDefinitionId);
            List<Assignment> oldAssignments = oldAssignmentsByFieldId.get(fieldDefinitionId);
            // Each call appends to the shared add and remove lists, and nothing is written until
            // the loop ends. If validation throws for any field, no DAO write has happened yet in
            // this call.
            List<Assignment> resultAssignemnts = preprocessAndValidateAssignments(itemVersion, dynamicItem.getId(),
                    fieldDefinitionId, newAssignments, oldAssignments, assignmentsToAdd, assignmentsToRemove);
            resultAssignemntsByFieldId.put(fieldDefinitionId, resultAssignemnts);
        }
        // Removals are written before additions.
        remove(assignmentsToRemove, dynamicItem);
        add(assignmentsToAdd, dynamicItem);
        return resultAssignemntsByFieldId;
    }

    private List<Assignment> preprocessAndValidateAssignments(ItemDefinitionVersion itemVersion, Long dynamicItemId,
            Long fieldDefinitionId, Collection<Assignment> newAssigments, Collection<Assignment> oldAssigments,
            Collection<Assignment> assignmentsToAdd, Collection<Assignment> assignmentsToRemove) {
        // Stored and incoming assignments are matched by team/user key rather than by object. An
        // incoming assignment with the same team and user as a stored one counts as unchanged, and
        // the stored object stays in the result.
        Map<String, Assignment> alreadyAssigned = transformAssignmentsToStrings(oldAssigments);
        Map<String, Assignment> newlyAssigned = transformAssignmentsToStrings(newAssigments);
        List<Assignment> toRemove = findAssignmentsToRemove(alreadyAssigned, newlyAssigned);
        List<Assignment> toAdd = findAssignmentsToAdd(alreadyAssigned, newlyAssigned);
        // The merged set starts from the stored assignments, drops the removed ones and adds the
        // new incoming ones; set membership relies on Assignment's equals and hashCode.
        Set<Assignment> mergedAssignemnts = mergeAssignments(toAdd, toRemove, oldAssigments);
        _assignmentValidator.validate(itemVersion, fieldDefinitionId, mergedAssignemnts);
        // Additions are fresh Assignment objects stamped with this item's definition id, item id
        // and field id, copying user, team and round-robin flag; the returned list holds the
        // incoming objects, not these copies.
        for (Assignment newAssignment : toAdd) {
            assignmentsToAdd.add(new Assignment(itemVersion.getItemDefinitionId(), dynamicItemId, newAssignment
                    .getApplicationUserId(), newAssignment.getTeamId(), fieldDefinitionId, newAssignment
                    .getIsFromRoundRobin()));
        }
        assignmentsToRemove.addAll(toRemove);
        return new ArrayList<Assignment>(mergedAssignemnts);
    }

    /**
     * Stored assignments whose key no longer appears among the incoming ones.
     */
    private List<Assignment> findAssignmentsToRemove(Map<String, Assignment> alreadyAssigned,
            Map<String, Assignment> newlyAssigned) {
        List<Assignment> assignments = new ArrayList<Assignment>();
        for (Entry<String, Assignment> entry : alreadyAssigned.entrySet()) {
            if (!newlyAssigned.containsKey(entry.getKey())) {
                assignments.add(entry.getValue());
            }
        }
        return assignments;
    }

    /**
     * Incoming assignments whose key is not already stored.
     */
    private List<Assignment> findAssignmentsToAdd(Map<String, Assignment> alreadyAssigned,
            Map<String, Assignment> newlyAssigned) {
        List<Assignment> assignments = new ArrayList<Assignment>();
        for (Entry<String, Assignment> entry : newlyAssigned.entrySet()) {
            if (!alreadyAssigned.containsKey(entry.getKey())) {
                assignments.add(entry.getValue());
            }
        }
        return assignments;
    }

    /**
     * Keys each assignment as "team.user", writing a missing id as 0: team 5 with no user gives
     * "5.0", and user 7 with no team gives "0.7". Assignments sharing a key collapse to the later
     * one, and the linked map keeps input order. Null or empty input yields an empty map.
     */
    private Map<String, Assignment> transformAssignmentsToStrings(Collection<Assignment> assignments) {
        Map<String, Assignment> transformedAssignments = Maps.newLinkedHashMap();
        if (CollectionUtils.isNotEmpty(assignments)) {
            for (Assignment assignment : assignments) {
                Long teamId = assignment.getTeamId();
                if (teamId == null) {
                    teamId = 0l;
                }
                Long userId = assignment.getApplicationUserId();
                if (userId == null) {
                    userId = 0l;
                }
                transformedAssignments.put(String.format("%d.%d", teamId, userId), assignment);
            }
        }
        return transformedAssignments;
    }

    /**
     * Deletes each assignment, then audits the whole batch in one call; an empty list produces no
     * audit.
     */
    private void remove(List<Assignment> assignees, AggregateDynamicItem dynamicItem) {
        if (CollectionUtils.isNotEmpty(assignees)) {
            for (Assignment assignment : assignees) {
                _assignmentDao.remove(assignment);
            }
            _auditHelper.auditRemove(assignees, dynamicItem);
        }
    }

    private void add(List<Assignment> assignees, AggregateDynamicItem dynamicItem) {
        if (CollectionUtils.isNotEmpty(assignees)) {
            for (Assignment assignment : assignees) {
                _assignmentDao.add(assignment);
            }
            _auditHelper.auditAdd(assignees, dynamicItem);
        }
    }

    private Set<Assignment> mergeAssignments(Collection<Assignment> newAssignments,
            Collection<Assignment> removedAssignments, Collection<Assignment> currentAssignments) {
        Set<Assignment> mergedAssignemtns = Sets.newHashSet(currentAssignments);
        mergedAssignemtns.removeAll(removedAssignments);
        mergedAssignemtns.addAll(newAssignments);
        return mergedAssignemtns;
    }
}
