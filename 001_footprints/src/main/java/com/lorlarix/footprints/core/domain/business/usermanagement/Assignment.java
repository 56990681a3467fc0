/*
 * Records who an item or field is assigned to: a user, a team or both, along with the item
 * definition, item and field ids. calculateTeamAssignment works out the team flag whenever a
 * constructor that takes a team id, or setApplicationUserId, runs. setTeamId does not recompute
 * it. Equality and hashing use the team flag and five ids but ignore getId and both round-robin
 * flags. compareTo orders only by getId, descending, with null ids first.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Assignment implements DomainObject, Comparable<Assignment> {

    private static final long serialVersionUID = -5240210725629509308L;
    /**
     * String constants naming queries and a result-set mapping, one name for each constant.
     */
    public static final String FIND_BY_USER_ID = "Assignment.findByUserId";
    public static final String FIND_BY_TEAM_ID = "Assignment.findByTeamId";
    public static final String FIND_BY_ITEM_ID = "Assignment.findByItemId";
    public static final String FIND_BY_ITEM_IDS = "Assignment.findByItemIds";
    public static final String FIND_BY_ITEM_ID_AND_FIELD_ID = "Assignment.findByItemIdAndFieldId";
    public static final String FIND_ALL_BY_ITEM_ID = "Assignment.findAllByItemId";
    public static final String FIND_USER_INFO_BY_CONTAINER_ID_AND_PARAMS = "Assignment.findUserInfoByContainerIdAndParams";
    public static final String USER_INFORMATION_RESULT_MAPPING = "UserInformation.resultSetMapping";

    /**
     * Identity returned by getId; compareTo uses it, while equals and hashCode leave it out.
     */
    private Long _id;
    private Long _itemDefinitionId;
    private Long _itemId;
    private Long _fieldId;
    private Long _applicationUserId;
    private Long _teamId;
    /**
     * Set by calculateTeamAssignment, but setTeamAssignment can also overwrite it directly.
     */
    private boolean _isTeamAssignment;
    /**
     * The round-robin flags are left out of equals and hashCode, so two assignments that differ
     * only here count as equal.
     */
    private boolean _isFromRoundRobin;
    private boolean _isAlreadyRoundRobinProcessed;

    /**
     * Leaves every id null and all three flags false.
     */
    public Assignment() {
    }

    /**
     * Works out the team flag: user 0 with team 7 gives true, while user 5 with team 7 gives
     * false.
     */
    public Assignment(Long applicationUserId, Long teamId) {
        _applicationUserId = applicationUserId;
        _teamId = teamId;
        calculateTeamAssignment();
    }

    /**
     * No team id is taken, so the team flag stays false.
     */
    public Assignment(Long itemDefinitionId, Long itemId, Long applicationUserId) {
        _itemDefinitionId = itemDefinitionId;
        _itemId = itemId;
        _applicationUserId = applicationUserId;
    }

    public Assignment(Long itemDefinitionId, Long dynamicItemId, Long applicationUserId, Long teamId, Long fieldId) {
        this._itemDefinitionId = itemDefinitionId;
        this._itemId = dynamicItemId;
        this._applicationUserId = applicationUserId;
        this._fieldId = fieldId;
        this._teamId = teamId;
        calculateTeamAssignment();
    }

    /**
     * The definition id is a primitive long, so it can't be null here, and no item id is set.
     */
    public Assignment(long itemDefinitionId, Long applicationUserId, Long teamId, Long fieldId) {
        this._itemDefinitionId = itemDefinitionId;
        this._applicationUserId = applicationUserId;
        this._fieldId = fieldId;
        this._teamId = teamId;
        calculateTeamAssignment();
    }

    /**
     * Chains to the five-id constructor, so the team flag is computed before the round-robin flag
     * is set.
     */
    public Assignment(Long itemDefinitionId, Long dynamicItemId, Long applicationUserId, Long teamId, Long fieldId, boolean isFromRoundRobin) {
        this(itemDefinitionId, dynamicItemId, applicationUserId, teamId, fieldId);
        _isFromRoundRobin = isFromRoundRobin;
    }

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public Long getItemDefinitionId() {
        return _itemDefinitionId;
    }

    public void setItemDefinitionId(Long itemDefinitionId) {
        _itemDefinitionId = itemDefinitionId;
    }

    public Long getItemId() {
        return _itemId;
    }

    public void setItemId(Long itemId) {
        _itemId = itemId;
    }

    public Long getFieldId() {
        return _fieldId;
    }

    public void setFieldId(Long fieldId) {
        _fieldId = fieldId;
    }

    public Long getApplicationUserId() {
        return _applicationUserId;
    }

    public void setApplicationUserId(Long applicationUserId) {
        _applicationUserId = applicationUserId;
        // Recomputes the flag against the current team id; for example, clearing the user to null
        // while team 7 is set turns it true.
        calculateTeamAssignment();
    }

    public Long getTeamId() {
        return _teamId;
    }

    /**
     * Unlike setApplicationUserId, this does not recompute the team flag, so set the team before
     * the user when both change.
     */
    public void setTeamId(Long teamId) {
        _teamId = teamId;
    }

    public boolean isTeamAssignment() {
        return _isTeamAssignment;
    }

    public void setTeamAssignment(boolean teamAssignment) {
        this._isTeamAssignment = teamAssignment;
    }

    /**
     * True when round robin picked the user of this assignment.
     */
    public boolean getIsFromRoundRobin() {
        return _isFromRoundRobin;
    }

    public void setIsFromRoundRobin(boolean isFromRoundRobin) {
        _isFromRoundRobin = isFromRoundRobin;
    }

    /**
     * No constructor takes this flag, so it stays false until the setter is called.
     */
    public boolean getIsAlreadyRoundRobinProcessed() {
        return _isAlreadyRoundRobinProcessed;
    }

    public void setIsAlreadyRoundRobinProcessed(boolean isAlreadyRoundRobinProcessed) {
        _isAlreadyRoundRobinProcessed = isAlreadyRoundRobinProcessed;
    }

    private void calculateTeamAssignment() {
        // True only when there is no user (null or 0) and there is a team (neither null nor 0), so
        // user 0 counts as no user.
        _isTeamAssignment = (_applicationUserId == null || _applicationUserId == 0) && _teamId != null && _teamId != 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same six values that equals compares, so equal assignments always share a
        // hash.
        return new HashCodeBuilder().append(_isTeamAssignment).append(_applicationUserId).append(_teamId)
                .append(_itemDefinitionId).append(_itemId).append(_fieldId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Needs the exact same class, so an instance of a subclass never equals a plain
        // Assignment.
        if (obj.getClass() != getClass()) {
            return false;
        }

        Assignment rhs = (Assignment) obj;

        return new EqualsBuilder().append(_isTeamAssignment, rhs._isTeamAssignment)
                .append(_applicationUserId, rhs._applicationUserId).append(_teamId, rhs._teamId)
                .append(_itemDefinitionId, rhs._itemDefinitionId).append(_itemId, rhs._itemId)
                .append(_fieldId, rhs._fieldId).isEquals();
    }

    @Override
    public int compareTo(Assignment o) {
        // A null argument sorts before this assignment.
        if (o == null) {
            return 1;
        }
        if (o.getId() == null && _id == null) {
            return 0;
        } else if (o.getId() == null && _id != null) {
            return 1;
        } else if (o.getId() != null && _id == null) {
            return -1;
        } else {
            // The comparison is reversed: with ids 3 and 9 this returns positive for 3, so 9 sorts
            // first and the order is descending.
            return o.getId().compareTo(_id);
        }
    }

    /**
     * Goes through the six-argument constructor, so the team flag is worked out and the id stays
     * null, which equals ignores anyway.
     */
    public static Assignment createAssignmentForComparison(Long itemDefinitionId, Long dynamicItemId,
            Long applicationUserId, Long teamId, Long fieldDefinitionId, boolean isFromRoundRobin) {
        return new Assignment(itemDefinitionId, dynamicItemId, applicationUserId, teamId, fieldDefinitionId, isFromRoundRobin);

    }
}
