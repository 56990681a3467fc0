/*
 * Replaces team assignments on an item with one team member picked in turn, when the team has
 * round robin turned on. applyRoundRobinOnAssignments walks the incoming assignments and calls
 * getTheNextUserUsingRoundRobin for each eligible team. That method loads the team and its
 * members, sorts the members by login and starts searching just after the member the team last
 * recorded. calculateRoundRobinUser, getUserBasedOnWorkschedules and getUserBasedOnAppointments
 * then filter candidates by work schedule and appointments at the current time. The team's stored
 * current user is the only state carried between calls: each pick is written back through
 * saveCurrentUserAccordingToRoundRobinInTeam, so the next call continues from there.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.calendar.CalendarService;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.calendar.service.AvailabilityInfo;
import com.lorlarix.footprints.business.container.assignment.AssignmentHelper;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.RrCriteriaSelection;
import com.lorlarix.footprints.core.domain.business.usermanagement.RrCriteriaVal;
import com.lorlarix.footprints.core.domain.business.usermanagement.RrTeamItemFieldAssociation;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.FilterType;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no per-call state in fields; the round robin position lives on each Team and is read and
 * written through the team service.
 */
@Component
public class RoundRobinHelper {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Internal field name used when the assignment has no field id or the team has no item-field
     * associations; it must match an internal name on the item definition, or no user is picked.
     */
    private static final String DEFAULT_ASSIGNMENT_FIELD_NAME = "assignees";

    @Autowired
    private UserManagementTeamService _userManagementTeamService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private CalendarService _calendarService;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    @Autowired
    private AssignmentHelper _assignmentHelper;

    /**
     * This method updates the list of assignments according to round robin
     * 
     * @param dynamicItem
     * @param itemVersion
     * @param assignments
     * @return the list of assignments
     */
    public Set<Assignment> applyRoundRobinOnAssignments(AggregateDynamicItem dynamicItem, ItemDefinitionVersion itemVersion, List<Assignment> assignments) {
        // A linked set keeps the input order of assignments, so a replaced team assignment yields
        // its picked user at the same position.
        Set<Assignment> updatedAssignmentsList = Sets.newLinkedHashSet();
        Set<FieldDefinitionVersion> fieldDefinitionVersions = itemVersion.findFieldDefinitionVersions();
        // Maps the field id to the team id of the teams that have already been processed by round robin.
        Map<Long, Long> processedListOfTeams = Maps.newHashMap();
        // Maps internal field name to field definition id; filled below and used to check that the
        // team's round robin field is the assignment's own field.
        Map<String, Long> fieldIdNames = Maps.newHashMap();
        List<Assignment> assignmentsFromDB = Lists.newArrayList();
        // Only a saved item, one with an id, has stored assignments to compare against, looked up
        // by item definition id and item id; a new item starts with an empty list, so no flags are
        // copied.
        if (dynamicItem != null && dynamicItem.getId() != null) {
            assignmentsFromDB = _assignmentHelper.findAssigneesByItem(itemVersion.getDefinition().getId(), dynamicItem.getId());
        }
        // Compare the assignments with DB and populate the isFromRoundRobin for those assignments based on comparison.
        if (assignmentsFromDB != null && !assignmentsFromDB.isEmpty()) {
            // Matching needs both team id and user id to be equal; the first stored row that
            // matches supplies the flag and the inner loop stops. Assignments with no match keep
            // the flag they arrived with.
            for (Assignment assignment : assignments) {
                Long teamId = assignment.getTeamId();
                Long teamUserId = assignment.getApplicationUserId();
                for (Assignment assignmentFromDBValue : assignmentsFromDB) {
                    Long teamIdFromDB = assignmentFromDBValue.getTeamId();
                    Long teamUserIdFromDB = assignmentFromDBValue.getApplicationUserId();
                    if (teamIdFromDB != null && teamIdFromDB.equals(teamId) && teamUserIdFromDB != null && teamUserIdFromDB.equals(teamUserId)) {
                        assignment.setIsFromRoundRobin(assignmentFromDBValue.getIsFromRoundRobin());
                        break;
                    }
                }
            }
        }
        // Any assignment already produced by round robin, in this request or stored earlier, marks
        // its team as done for its field. The map holds one team per field, so if several such
        // assignments share a field the last one wins.
        for (Assignment assignment : assignments) {
            if (assignment.getIsAlreadyRoundRobinProcessed() || assignment.getIsFromRoundRobin()) {
                processedListOfTeams.put(assignment.getFieldId(), assignment.getTeamId());
            }
        }

        // An empty list returns an empty set before any team lookups are made.
        if (assignments == null || assignments.isEmpty()) {
            return updatedAssignmentsList;
        }
        for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions) {
            // Populate the internal field names and their ids.
            fieldIdNames.put(fieldDefinitionVersion.getInternalName(), fieldDefinitionVersion.getDefinition().getId());
        }

        // User assignments pass through unchanged; only team assignments are candidates for
        // replacement.
        for (Assignment assignment : assignments) {
            if (assignment.isTeamAssignment()) {
                // A team already processed for this field is skipped by the continue below and is
                // not added to the result, so the member assignment chosen earlier stands in for
                // it. For example, with field 7 mapped to team 3, a team-3 assignment on field 7
                // is dropped.
                Long teamId = assignment.getTeamId();

                // Skip teams already processed by round robin for the same field.
                if (processedListOfTeams.containsKey(assignment.getFieldId()) && assignment.getTeamId().equals(processedListOfTeams.get(assignment.getFieldId())))
                    continue;
                // The flag is looked up per assignment; teams with round robin off keep their team
                // assignment.
                if (isRoundRobinEnabled(teamId)) {
                    Assignment nextUser = getTheNextUserUsingRoundRobin(assignment, teamId, fieldIdNames, dynamicItem);
                    // No pick (wrong field, no members, criterion not met, nobody available) keeps
                    // the original team assignment in the result.
                    if (nextUser == null) {
                        updatedAssignmentsList.add(assignment);
                        continue;
                    }
                    // The picked assignment is built without field or item details, so they are
                    // copied from the team assignment it replaces.
                    nextUser.setFieldId(assignment.getFieldId());
                    nextUser.setItemDefinitionId(assignment.getItemDefinitionId());
                    nextUser.setItemId(assignment.getItemId());
                    updatedAssignmentsList.add(nextUser);
                } else {
                    updatedAssignmentsList.add(assignment);
                }
            } else {
                updatedAssignmentsList.add(assignment);
            }
        }
        return updatedAssignmentsList;
    }

    /**
     * This method returns the flag if the round robin is enabled for the team
     *
     * @param teamId
     * @return the flag if the round robin is enabled for the team
     */
    private boolean isRoundRobinEnabled(Long teamId) {
        // Uses the light team lookup, not the full getTeamById used once a user is actually
        // picked.
        return _userManagementTeamService.getLightTeamById(teamId).getIsRoundRobinEnabled();
    }

    /**
     * This method returns the next user of the team based on round robin
     *
     * @param assignment
     * @param teamId
     * @param fieldIdNames
     * @param dynamicItem
     * @return the next user of the team based on round robin
     */
    private Assignment getTheNextUserUsingRoundRobin(Assignment assignment, Long teamId, Map<String, Long> fieldIdNames, AggregateDynamicItem dynamicItem) {
        Validate.notNull(teamId, "teamId cannot be null");
        ApplicationUser user = null;
        String currentUserInRoundRobinUserId = "";
        ApplicationUser currentUserInRoundRobinObj = null;
        Assignment nextUser = null;
        int indexToStart = 0;
        Long fieldIdFromAssignment = assignment.getFieldId();
        Long fieldId = null;
        // Despite its name this holds the item definition id, which is what team item-field
        // associations are matched against in getFieldName.
        Long itemId = dynamicItem.getDefinitionId();
        Long rrTeamItemId = null;

        // Team, member and user lookups here and below run through the callback helper under the
        // SYSTEM component context.
        final Team team = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<Team>() {

            @Override
            public Team execute() {
                return _userManagementTeamService.getTeamById(teamId);
            }
        });

        if (team != null) {
            Set<RrCriteriaVal> roundRobinCriteria = team.getRrCriteriaValue();
            String fieldName = null;

            // The team's field name comes from its association for this item definition only when
            // the assignment carries a field id and the team has associations; otherwise the
            // default name is used.
            if (fieldIdFromAssignment != null && !team.getRrTeamItemFieldAssociation().isEmpty()) {
                fieldName = getFieldName(team, itemId);
            }

            if (fieldName == null) {
                fieldName = DEFAULT_ASSIGNMENT_FIELD_NAME;
            }
            // Round robin applies only when the chosen field exists on the item definition and is
            // the same field as the assignment; otherwise null is returned and the team assignment
            // is kept.
            if (!fieldIdNames.containsKey(fieldName)) {
                return nextUser;
            } else {
                fieldId = fieldIdNames.get(fieldName);
                if (fieldId == null || !fieldId.equals(fieldIdFromAssignment)) {
                    return nextUser;
                }
            }

            // Retrieve all the users of the team.
            List<ApplicationUser> allUsersOfTheTeam = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<List<ApplicationUser>>() {

                @Override
                public List<ApplicationUser> execute() {
                    return _userManagementTeamService.findTeamMembers(teamId);
                }
            });

            if (allUsersOfTheTeam != null && !allUsersOfTheTeam.isEmpty()) {
                // Duplicates are removed through a HashSet, which loses order; the login sort
                // below sets the order used for the rotation.
                Set<ApplicationUser> userSet = Sets.newHashSet(allUsersOfTheTeam);
                allUsersOfTheTeam = new ArrayList<>(userSet);
                ApplicationUser currentUserInRoundRobin = team.getCurrentUserInRoundRobin();

                // Retrieve the current member of the team who was picked up for round robin previously.
                if (currentUserInRoundRobin != null && currentUserInRoundRobin.getId() != null) {
                    // Reloads the last picked user so the comparison uses the current login; if
                    // the reload finds nothing, the login from the team's reference is kept, but
                    // the index step below then treats the position as unset.
                    currentUserInRoundRobinObj = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<ApplicationUser>() {

                        @Override
                        public ApplicationUser execute() {
                            return _userManagementService.findUserById(currentUserInRoundRobin.getId());
                        }
                    });
                    if (currentUserInRoundRobinObj != null) {
                        currentUserInRoundRobinUserId = currentUserInRoundRobinObj.getLogin();
                    } else {
                        currentUserInRoundRobinUserId = currentUserInRoundRobin.getLogin();
                    }
                }

                // Sort the users in alphabetical order.
                Collections.sort(allUsersOfTheTeam, (user1, user2) -> user1.getLogin().toLowerCase()
                        .compareTo(user2.getLogin().toLowerCase()));

                // Identify the index of the member of the team who was picked up for round robin previously.
                if (currentUserInRoundRobinObj != null && StringUtils.stripToNull(currentUserInRoundRobinUserId) != null || allUsersOfTheTeam == null || allUsersOfTheTeam.isEmpty()) {
                    // The search starts after the last pick only when the reloaded user exists
                    // with a non-blank login. indexOf gives -1 when that login is no longer among
                    // the members, for example after the user left the team, and -1 means starting
                    // from the first member.
                    String finalCurrentUserInRoundRobinUserId = currentUserInRoundRobinUserId;
                    indexToStart = Iterables.indexOf(allUsersOfTheTeam,
                            userOfTheTeam -> (finalCurrentUserInRoundRobinUserId.equals(userOfTheTeam.getLogin())));
                } else {
                    indexToStart = -1;
                }

                // Identify the next member of the team based on round robin.
                int sizeOfTeam = allUsersOfTheTeam.size();
                // Example with logins alice, bob, carol: last pick bob gives index 1, so the first
                // pass scans index 2 (carol), and if carol fails the checks the second pass scans
                // 0 to 1, ending with bob himself. Last pick carol gives 3, which equals the size
                // and wraps to 0, so the first pass scans the whole list. With -1 the scan starts
                // at 0 and there is no second pass.
                int originalIndexToStart = indexToStart;
                if (indexToStart >= 0)
                    indexToStart += 1;
                if (indexToStart == sizeOfTeam || indexToStart == -1) {
                    indexToStart = 0;
                }
                // The end bound is exclusive, so the first pass covers indexToStart to the end of
                // the sorted list.
                user = calculateRoundRobinUser(allUsersOfTheTeam, indexToStart, sizeOfTeam, roundRobinCriteria,
                        team, dynamicItem);
                // The wrap-around pass covers the start of the list up to and including the
                // previous pick, so every member is tried before giving up.
                if (originalIndexToStart != -1 && user == null) {
                    user = calculateRoundRobinUser(allUsersOfTheTeam, 0, originalIndexToStart + 1, roundRobinCriteria, team, dynamicItem);
                }

                if (user != null && StringUtils.stripToNull(user.getLogin()) != null) {
                    // The new user assignment is tied to the team and marked both as already
                    // processed and as from round robin, so a later call on these assignments
                    // skips this team for the field. The team's current user is saved as soon as a
                    // member is picked, so every call that picks someone advances the rotation.
                    nextUser = new Assignment();
                    nextUser.setTeamId(teamId);
                    nextUser.setApplicationUserId(user.getId());
                    nextUser.setTeamAssignment(false);
                    nextUser.setIsAlreadyRoundRobinProcessed(true);
                    nextUser.setIsFromRoundRobin(true);
                    // Save the details of the member of the team who is picked up for round robin, in the table.
                    saveCurrentUserAccordingToRoundRobinInTeam(teamId, nextUser.getApplicationUserId());
                }
            }
        }
        // Null here means no pick; the caller then keeps the team assignment.
        return nextUser;
    }

    /**
     * This method finds the users based on criteria for round robin
     *
     * @param allUsersOfTheTeam
     * @param indexToStart
     * @param coditionValue
     * @param roundRobinCriteria
     * @param team
     * @param dynamicItem
     * @return
     */
    private ApplicationUser calculateRoundRobinUser(List<ApplicationUser> allUsersOfTheTeam, int indexToStart, int coditionValue, Set<RrCriteriaVal> roundRobinCriteria, Team team, AggregateDynamicItem dynamicItem) {
        ApplicationUser user = null;
        RrCriteriaSelection criteria = null;
        // Only the first element returned by the set's iterator is read, so with several criteria
        // the one used depends on the set's iteration order.
        if (roundRobinCriteria != null && !roundRobinCriteria.isEmpty()) {
            RrCriteriaVal criteriaVal = roundRobinCriteria.iterator().next();
            if (criteriaVal != null && criteriaVal.getSelectedCriteria() != null) {
                criteria = criteriaVal.getSelectedCriteria();
            }
        }

        // Only the Availability criterion produces a user; with no criterion or any other
        // selection this returns null and the team assignment is kept.
        if (criteria != null && criteria.equals(RrCriteriaSelection.Availability)) {
            return getUserBasedOnWorkschedules(allUsersOfTheTeam, indexToStart, coditionValue, roundRobinCriteria, team, dynamicItem);
        }
        return user;
    }

    /**
     * This method finds the usres based on the workschedule data
     * 
     * @param allUsersOfTheTeam
     * @param indexToStart
     * @param coditionValue
     * @param roundRobinCriteria
     * @param team
     * @param dynamicItem
     * @return
     */
    private ApplicationUser getUserBasedOnWorkschedules(List<ApplicationUser> allUsersOfTheTeam, int indexToStart, int coditionValue, Set<RrCriteriaVal> roundRobinCriteria, Team team, AggregateDynamicItem dynamicItem) {
        ApplicationUser user = null;
        // The current time is read once for the whole scan, so all members are checked against the
        // same moment.
        DateTime currentTime = _systemTimeService.getCurrentUtcDateTime();
        // Scans from indexToStart up to coditionValue, exclusive, and returns the first member
        // that passes the checks.
        for (int i = indexToStart; i < coditionValue; i++) {
            user = allUsersOfTheTeam.get(i);
            if (user != null && StringUtils.stripToNull(user.getLogin()) != null) {
                // Fetch timezone of the user to compare the available slot with assigned user timezone.
                DateTimeZone userTimezone = _notificationEmailHelper.getUserTimeZone(user, dynamicItem);
                // The time is converted into each member's zone before the checks, replacing the
                // previous member's zone.
                currentTime = DateTimeZoneUtils.convertDateTimeTimeZone(currentTime, userTimezone);
                // With work schedules considered, a member without a personal schedule id, or not
                // available in it at this time, is skipped.
                if (team.getConsiderWorkschedule()) {
                    String workScheduleId = _calendarService.getPersonalWorkScheduleUid(user.getId());
                    if (StringUtils.stripToNull(workScheduleId) != null) {
                        boolean isAvailable = _workScheduleManager.isAvailable(workScheduleId, currentTime);
                        if (isAvailable) {
                            // if available and not appointed, then use it
                            user = getUserBasedOnAppointments(user, team, currentTime);
                            if (user != null)
                                return user;
                        }
                    }
                } else {
                    // just get the appointments based on the current time
                    user = getUserBasedOnAppointments(user, team, currentTime);
                    if (user != null)
                        return user;
                }
            }
        }
        // Null means nobody in the range passed; the caller may retry with the wrap-around range.
        return null;
    }

    /**
     * This method finds the users based on appointments
     * 
     * @param user
     * @param team
     * @param currentTime
     * @return
     */
    private ApplicationUser getUserBasedOnAppointments(ApplicationUser user, Team team, DateTime currentTime) {
        // With appointments not considered, the user is accepted as is.
        if (!team.getConsiderAppointments()) {
            return user;
        }
        // check here whether any appointments are there based on user id
        List<Long> userIds = Lists.newArrayList(new Long[]{user.getId()});
        // Availability is asked for a zero-length window at the current time, for this one user
        // only.
        Set<AvailabilityInfo> appointmentsOfTheUser = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<Set<AvailabilityInfo>>() {

            @Override
            public Set<AvailabilityInfo> execute() {
                return _calendarService.findAvailabilityInfo(currentTime, currentTime, userIds, FilterType.ALL_AGENTS);
            }
        });
        // The user is returned if any returned entry has no appointments, and null only when every
        // entry has some; an empty or null result counts as free.
        if (appointmentsOfTheUser != null && !appointmentsOfTheUser.isEmpty()) {
            for (AvailabilityInfo availability : appointmentsOfTheUser) {
                if (availability.getAppointments() != null && !availability.getAppointments().isEmpty()) {
                    continue;
                }
                return user;
            }
            return null;
        }
        return user;
    }

    /**
     * Reloads the team, sets its current round robin user and saves it through updateTeam, so the
     * next rotation starts after this member. Both ids must be non-null, or Validate throws before
     * any lookup.
     */
    private void saveCurrentUserAccordingToRoundRobinInTeam(Long teamId, Long userId) {
        Validate.notNull(teamId, "teamId cannot be null");
        Validate.notNull(userId, "userId cannot be null");

        final Team team = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<Team>() {

            @Override
            public Team execute() {
                return _userManagementTeamService.getTeamById(teamId);
            }
        });

        final ApplicationUser currentUserInRoundRobin = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<ApplicationUser>() {

            @Override
            public ApplicationUser execute() {
                return _userManagementService.getUserById(userId);
            }
        });

        team.setCurrentUserInRoundRobin(currentUserInRoundRobin);
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<Team>() {

            @Override
            public Team execute() {
                return _userManagementTeamService.updateTeam(team);
            }
        });
    }

    /**
     * Returns the field name of the first association whose item id equals the given item
     * definition id, or an empty string when none matches; the caller only substitutes the default
     * name for null.
     */
    private String getFieldName(Team team, Long itemId) {
        String fieldName = "";
        Long rrTeamItemId = null;
        for (RrTeamItemFieldAssociation rrtIFAssociation : team.getRrTeamItemFieldAssociation()) {
            rrTeamItemId = rrtIFAssociation.getItem().getId();
            if (itemId.equals(rrTeamItemId)) {
                fieldName = rrtIFAssociation.getFieldName();
                break;
            }
        }
        return fieldName;
    }
}
