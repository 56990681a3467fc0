/*
 * Models a team within a workspace: its name, member and assignee lists, an optional team lead, an
 * email notification type, a list of item ids and round-robin assignment settings. The member
 * count is stored apart from the member list, so a count can be held without loading the members.
 * Equality and hashing cover the id, name, workspace, assignees, members and team lead, but not
 * the count, items, notification type or round-robin settings.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Team implements DomainObject {

    private static final long serialVersionUID = 5874862777367578211L;

    public static final String FIND_BY_WORKSPACE_ID = "Team.findByWorkspaceId";
    public static final String FIND_BY_ITEM_DEFINITION_ID = "Team.findByItemDefinitionId";
    public static final String FIND_ALL = "Team.findAll";
    public static final String COUNT_ALL = "Team.countAll";
    public static final String GET_LIGHT_BY_NAME_AND_WORKSPACE_ID = "Team.getLightByNameAndWorkspaceId";
    public static final String FIND_LIGHT_TEAMS_BY_CONTAINER_ID = "Team.findLightTeamsByContainerId";
    public static final String FIND_ALL_LIGHT_TEAMS = "Team.findAllLightTeams";
    public static final String FIND_LIGHT_BY_USER_ID = "Team.findLightTeamsByUserId";
    public static final String FIND_LIGHT_BY_USER_ID_AND_ITEM_DEF_ID = "Team.findLightTeamsByUserIdAndItemDefId";
    public static final String FIND_BY_USER_ID = "Team.findTeamsByUserId";
    public static final String FIND_TEAM_BY_TEAM_ID_USER_ID = "Team.findTeamByTeamIdAndUserId";
    public static final String FIND_BY_WORKSPACE_IDS = "Team.findByWorkspaceIds";
    public static final String GET_LIGHT_TEAM_BY_ID = "Team.getLightTeamById";
    public static final String COUNT_TEAM_MEMBERS = "Team.countTeamMembers";
    public static final String FIND_LIGHT_TEAMS_BY_TEAM_IDS = "Team.getLightTeamsByIds";

    private Long _id;
    private Long _workspaceId;
    public void setId(Long id) {
        _id = id;
    }

    @Override
    public Long getId() {
        return _id;
    }

    public void setWorkspaceId(Long workspaceId) {
        _workspaceId = workspaceId;
    }

    public Long getWorkspaceId() {
        return _workspaceId;
    }

    private String _name;
    public String getName() {
        return _name;
    }
    public void setName(String name) {
        _name = name;
    }

    /**
     * Starts as an empty growable list so addMember works on a new team; setMembers may replace it
     * with any list, including null.
     */
    private List<ApplicationUser> _members = new ArrayList<>();
    /**
     * Kept separately from _members. setMembers refreshes it only for non-null lists, and
     * setMemberCount sets it directly.
     */
    private int _memberCount;

    public List<ApplicationUser> getMembers() {
        return _members;
    }
    public void setMembers(List<ApplicationUser> members) {
        // A null list leaves the previous count unchanged.
        _members = members;
        if (members != null) {
            _memberCount = members.size();
        }
    }

    public int getMemberCount() {
        return _memberCount;
    }
    public void setMemberCount(int memberCount) {
        _memberCount = memberCount;
    }

    private List<ApplicationUser> _assignees = new ArrayList<>();
    private ApplicationUser _teamLead;
    private TeamEmailNotificationType _emailNotificationTypeId;

    public List<ApplicationUser> getAssignees() {
        return _assignees;
    }
    public void setAssignees(List<ApplicationUser> assignees) {
        _assignees = assignees;
    }

    public ApplicationUser getTeamLead() {
        return _teamLead;
    }
    public void setTeamLead(ApplicationUser teamLead) {
        _teamLead = teamLead;
    }

    public TeamEmailNotificationType getEmailNotificationType() {
        return _emailNotificationTypeId;
    }
    public void setEmailNotificationType(TeamEmailNotificationType emailNotificationTypeId) {
        _emailNotificationTypeId = emailNotificationTypeId;
    }

    /**
     * Holds Long ids and starts as an empty list.
     */
    private List<Long> _items = new ArrayList<>();

    public List<Long> getItems() {
        return _items;
    }
    public void setItems(List<Long> items) {
        _items = items;
    }

    /**
     * Round robin: when enabled, a team assignment goes to the next member after the current one,
     * optionally by the selected criteria and the members' work schedules and appointments.
     */
    private boolean _isRoundRobinEnabled;
    /**
     * Null until set; it is not part of equals or hashCode.
     */
    private ApplicationUser _currentUserInRoundRobin;
    private boolean _considerWorkschedule;
    private boolean _considerAppointments;
    /**
     * The round-robin criteria and item-field associations start as empty sets, so the getters
     * return a set on a new team until a setter replaces it.
     */
    private Set<RrCriteriaVal> _rrCriteriaValue = new HashSet<>();
    private Set<RrTeamItemFieldAssociation> _rrTeamItemFieldAssociation = new HashSet<>();

    public boolean getIsRoundRobinEnabled() {
        return _isRoundRobinEnabled;
    }
    public void setIsRoundRobinEnabled(boolean isRoundRobinEnabled) {
        _isRoundRobinEnabled = isRoundRobinEnabled;
    }

    public ApplicationUser getCurrentUserInRoundRobin() {
        return _currentUserInRoundRobin;
    }
    public void setCurrentUserInRoundRobin(ApplicationUser currentUserInRoundRobin) {
        _currentUserInRoundRobin = currentUserInRoundRobin;
    }

    public boolean getConsiderWorkschedule() {
        return _considerWorkschedule;
    }
    public void setConsiderWorkschedule(boolean considerWorkschedule) {
        _considerWorkschedule = considerWorkschedule;
    }

    public boolean getConsiderAppointments() {
        return _considerAppointments;
    }
    public void setConsiderAppointments(boolean considerAppointments) {
        _considerAppointments = considerAppointments;
    }

    public Set<RrCriteriaVal> getRrCriteriaValue() {
        return _rrCriteriaValue;
    }
    public void setRrCriteriaValue(Set<RrCriteriaVal> rrCriteriaValue) {
        _rrCriteriaValue = rrCriteriaValue;
    }

    public Set<RrTeamItemFieldAssociation> getRrTeamItemFieldAssociation() {
        return _rrTeamItemFieldAssociation;
    }
    public void setRrTeamItemFieldAssociation(Set<RrTeamItemFieldAssociation> rrTeamItemFieldAssociation) {
        _rrTeamItemFieldAssociation = rrTeamItemFieldAssociation;
    }

    public Team() {
    }

    /**
     * The team lead becomes a new ApplicationUser carrying only teamLeadId; members, assignees and
     * items stay as empty lists.
     */
    public Team(Long id, String name, Long teamLeadId, Long workspaceId) {
        _id = id;
        _name = name;
        _workspaceId = workspaceId;
        _teamLead = new ApplicationUser();
        _teamLead.setId(teamLeadId);
    }

    /**
     * Appends to whatever list is current, so after setMembers(null) this throws
     * NullPointerException; addAssignee behaves the same way after setAssignees(null).
     */
    public void addMember(ApplicationUser member) {
        _members.add(member);
    }

    public void addAssignee(ApplicationUser assagnee) {
        _assignees.add(assagnee);
    }

    public void removeTeamLead() {
       // Only clears the lead reference; the same user stays in members or assignees if added
       // there.
       _teamLead = null;
    }

    @Override
    public int hashCode() {
        // Members and assignees feed the hash, so changing either list while the team is a key in
        // a hash-based collection makes it unfindable. ApplicationUser equality decides how the
        // lists and the lead compare.
        return new HashCodeBuilder().append(_id).append(_name).append(_workspaceId).append(_assignees)
                                    .append(_members).append(_teamLead).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without calling the private
        // overload.
        return (this == obj) || (obj instanceof Team) && equals((Team) obj);
    }

    private boolean equals(Team object) {
        return new EqualsBuilder().append(_id, object._id).append(_name, object._name).append(_workspaceId, object._workspaceId)
                                  .append(_assignees, object._assignees).append(_members, object._members).append(_teamLead, object._teamLead).isEquals();
    }

}
