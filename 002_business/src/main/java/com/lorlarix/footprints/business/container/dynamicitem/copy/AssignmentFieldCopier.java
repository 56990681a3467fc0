package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.assignment.AssignmentUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Copies values of fields of {@link FieldType#ASSIGNMENTFIELD} type.
 */
@Component
public class AssignmentFieldCopier implements FieldCopier {
	
	private static final Log LOG = LogFactory.getLog();
	
	@Autowired
	private UserManagementService _userManagementService;
	
	@Autowired
	private UserManagementTeamService _userManagementTeamService;

	/**
	 * <p>{@inheritDoc}
	 * <p>Don't forget, dynamic item's modifications are not persisted in a database automatically.
	 * Use {@link DynamicItemDataService} to save modifications in a database.
	 * @param fromItem is AggregateDynamicItem from which value will be retrieved, can't be null.
	 * @param toItem is AggregateDynamicItem to which value will be coped, can't be null.
	 */
	@Override
	public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
		Validate.notNull(fromFieldDefinition, "fromFieldDefinition cannot be null");
		Validate.notNull(fromItem, "fromItem cannot be null");
		Validate.notNull(toFieldDefinition, "toFieldDefinition cannot be null");
		Validate.notNull(toItem, "toItem cannot be null");
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("copy: fromFieldDefinitionVersionId = {0}, fromItemId = {1}, toFieldDefinitionVersionId = {2}, toItemId = {3}", fromFieldDefinition.getId(), fromItem.getId(), toFieldDefinition.getId(), toItem.getId());
		}
		
		// A false result tells the caller this copier does not handle the field pair, so the next
		// copier is tried. From here on the result is true even when nothing is copied, which ends
		// the caller's search.
		boolean isConverted = false;//this solution to notice the caller if copy should try to use other copiers
		if (!isSuitable(fromFieldDefinition, toFieldDefinition)) {
			return isConverted;
		}
		isConverted = true;
		
		ItemDefinitionVersion sourceItemDefinitionVersion = fromFieldDefinition.getParentItemDefinitionVersion();
		ItemDefinitionVersion targetItemDefinitionVersion = toFieldDefinition.getParentItemDefinitionVersion();
		
		Collection<Assignment> sourceAssignments = fromItem.getAssignmentsByField(fromFieldDefinition.getDefinition().getId());
		
		// if sourceAssignments not empty and have values from other containers/environments - rewrite the target container TeamIDs
		sourceAssignments = rewriteTeamsForContainer(sourceAssignments, toFieldDefinition, targetItemDefinitionVersion);
		//if we have empty sourceAssignment updating target with empty assignment field is useless 
		if (CollectionUtils.isEmpty(sourceAssignments)) {
			return isConverted;
		}
		Collection<Long> allowedTeamIds = null;
		
		// Visibility filtering happens only when the two fields belong to different item
		// definition versions. Otherwise allowedTeamIds stays null and no team is cleared later.
		if (!sourceItemDefinitionVersion.equals(targetItemDefinitionVersion)) {
			ContainerDefinitionVersion sourceContainerVersion = sourceItemDefinitionVersion.getContainerDefinitionVersion();
			ContainerDefinitionVersion targetContainerVersion = targetItemDefinitionVersion.getContainerDefinitionVersion();
			// Only user assignments are filtered by container membership; team assignments always
			// pass. Collections2.filter gives a live view, not a copy.
			if (!sourceContainerVersion.equals(targetContainerVersion)) { 
				//clear user assignments
				Collection<Long> allowedUserIds = getContainerUsersIds(targetContainerVersion.getDefinition().getId());
				sourceAssignments = Collections2.filter(sourceAssignments, new FilterByUserIdsOrTeamType(allowedUserIds));
			}
			//clear team assignments if team is not visible for user
			allowedTeamIds = getContainerTeamsIds(targetContainerVersion.getDefinition().getId());
		} 
		
		if (! toFieldDefinition.getAllowTeamAssignment()) {
			sourceAssignments = AssignmentUtils.filterTeamAssignments(sourceAssignments);
		}
		// Checked again because the filters above can remove every assignment.
		if (!sourceAssignments.isEmpty()) {
			Collection<Assignment> targetAssignments = transformAssignments(sourceAssignments, toFieldDefinition, toItem);
			// Runs after transformAssignments, so teams are cleared on the new target assignments
			// rather than on the source ones.
			targetAssignments = migrateUsersFromInvisibleContainerTeams(allowedTeamIds, targetAssignments);
			copyAssignments(toItem, targetAssignments);
		}
		return isConverted;
	}


	/**
	 * Moves each team-bearing assignment from another item definition to the team of the same name
	 * in the target container. Team assignments whose team name has no match there are dropped,
	 * and so are user assignments in that case. Assignments with no team id or no item definition
	 * id, or from the target item definition, pass unchanged. setTeamId changes the given
	 * assignment objects in place.
	 */
	private Collection<Assignment> rewriteTeamsForContainer(Collection<Assignment> sourceAssignments,
			FieldDefinitionVersion toFieldDefinition, ItemDefinitionVersion targetItemDefinitionVersion) {
		
		Collection<Assignment> sourceAssignmentsFixed = new ArrayList<Assignment>();
		
		for(Assignment assignment : sourceAssignments) {
		
			if ((assignment.getTeamId() != null) && (assignment.getItemDefinitionId() != null)) {
									
				if(!toFieldDefinition.getItemDefinitionId().equals(assignment.getItemDefinitionId())) {
					
					//if this is individual user assignment - remove it in case user does not belong any matching team
					if(assignment.getApplicationUserId() != null) {
						// Teams are matched by name, with the target container's definition id
						// used as the workspace id.
						Team containerTeam = _userManagementTeamService.getLightTeamByNameAndWorkspaceId(
								_userManagementTeamService.getLightTeamById(assignment.getTeamId()).getName(), 
															targetItemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId());
						
						if(containerTeam != null) {
							
							// A user who is a member of the matched team moves to it; otherwise
							// the assignment is kept with its old team id.
							if(_userManagementTeamService.isUserMemberOfTeam(assignment.getApplicationUserId(), containerTeam)) {
								assignment.setTeamId(containerTeam.getId());
								sourceAssignmentsFixed.add(assignment);
							} else {
								sourceAssignmentsFixed.add(assignment);
							}
						}
						
					} else {
						// transfer team name to curent container team id
						Team containerTeam = _userManagementTeamService.getLightTeamByNameAndWorkspaceId(
								_userManagementTeamService.getLightTeamById(assignment.getTeamId()).getName(), 
															targetItemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId());
						if(containerTeam != null) {
							assignment.setTeamId(containerTeam.getId());
							sourceAssignmentsFixed.add(assignment);
						}
					}
					
				} else {
					sourceAssignmentsFixed.add(assignment);
				}
				
			} else {
				sourceAssignmentsFixed.add(assignment);
			}
		}
		
		return sourceAssignmentsFixed;
	}


	//helper methods
	////////////////////////////////
	/**
	 * Creates new {@link Assignment} objects for the target field in addition to source Assignment objects.
	 * Note, these Assignments are stored in dynamicItem until dynamicItem is stored.
	 */
	protected Collection<Assignment> transformAssignments(Collection<Assignment> sourceAssignments, final FieldDefinitionVersion toFieldDefinition, final AggregateDynamicItem dynamicItem) {
		// Collections2.transform returns a lazy view, so each iteration builds fresh Assignment
		// objects. copyAssignments copies the view into a list once.
		return Collections2.transform(sourceAssignments, new Function<Assignment, Assignment>() {
			
			@Override
			public Assignment apply(Assignment from) {
				if (from == null) {
					return null;
				}
				// An unsaved target item has no id yet, so the assignment is created without an
				// item id.
				if (dynamicItem.getId() == null) {
					return new Assignment(dynamicItem.getDefinitionId(), from.getApplicationUserId(), from.getTeamId(), toFieldDefinition.getDefinition().getId());
				} else {
					return new Assignment(dynamicItem.getDefinitionId(), dynamicItem.getId(), from.getApplicationUserId(), from.getTeamId(), toFieldDefinition.getDefinition().getId(), false);
				}
			}
		});
	}
	
	/**
	 * Clears the team of assignments whose team is not among the given validTeams.
	 */
	private Collection<Assignment> migrateUsersFromInvisibleContainerTeams(Collection<Long> validTeams, Collection<Assignment> assigneesList) {
		// A null validTeams means both fields share an item definition version, so assignments
		// pass unchanged.
		if (validTeams != null) {
			assigneesList = Collections2.transform(assigneesList, new ChangeUsersTeam(validTeams));
		}
		return assigneesList;
	}

	/**
	 * Copies assignables to the target item without saving it.
	 */
	protected void copyAssignments(AggregateDynamicItem toItem, Collection<Assignment> sourceAssignments) {
		if(CollectionUtils.isNotEmpty(sourceAssignments)) {
			// Copying into a list evaluates the lazy filter and transform views once, fixing the
			// new Assignment objects and their team changes before the item gets them.
			toItem.addAssignmentFields(Lists.<Assignment>newArrayList(sourceAssignments));
		}
	}
	
	private Collection<Long> getContainerUsersIds(final Long targetContainerDefinitionId) {
		// Runs the lookup in the SYSTEM component context rather than the caller's session.
		List<ApplicationUser> targetItemUsers = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<List<ApplicationUser>>() {
			@Override
			public List<ApplicationUser> execute() {
				return _userManagementService.findByWorkspaceId(targetContainerDefinitionId);
			}
		});
		return AssignmentUtils.getUserIds(targetItemUsers);
	}
	
	private Collection<Long> getContainerTeamsIds(final Long targetContainerDefinitionId) {
		List<Team> targetItemTeams = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<List<Team>>() {
			@Override
			public List<Team> execute() {
				return _userManagementTeamService.findTeamsByWorkspaceId(targetContainerDefinitionId);
			}
		});
		return AssignmentUtils.getTeamIds(targetItemTeams);
	}
	
	/**
	 * Both fields must be assignment fields; any other pairing is left to other copiers.
	 */
	private boolean isSuitable(FieldDefinitionVersion fromFieldDefinition, FieldDefinitionVersion toFieldDefinition) {
		FieldType fromFieldType = fromFieldDefinition.getFieldType();
		FieldType toFieldType = toFieldDefinition.getFieldType();
		return fromFieldType.equals(FieldType.ASSIGNMENTFIELD) && toFieldType.equals(FieldType.ASSIGNMENTFIELD);
	}

	/**
	 * Accepts user assignments and team assignments whose team is among the given ids.
	 */
	static class FilterByTeamIds implements Predicate<Assignment> {
		
		private Collection<Long> _teamIds;

		FilterByTeamIds(Collection<Long> teamIds) {
			Validate.notNull(teamIds);
			_teamIds = teamIds;
		}

		@Override
		public boolean apply(Assignment assignment) {
			if (assignment != null) {
				return !assignment.isTeamAssignment() || _teamIds.contains(assignment.getTeamId());
			} else {
				return false;
			}
		}
	}

	/**
	 * Accepts team assignments and user assignments whose user is among the given ids.
	 */
	static class FilterByUserIdsOrTeamType implements Predicate<Assignment> {
		
		private Collection<Long> _userIds;

		FilterByUserIdsOrTeamType(Collection<Long> userIds) {
			_userIds = userIds;
		}

		@Override
		public boolean apply(Assignment assignment) {
			if (assignment != null) {
				return assignment.isTeamAssignment() || _userIds.contains(assignment.getApplicationUserId());
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Clears the team of an assignment if that team is not among the valid teams.
	 */
	static class ChangeUsersTeam implements Function<Assignment, Assignment> {
		
		private Collection<Long> _validTeams;

		ChangeUsersTeam(Collection<Long> validTeams) {
			Validate.notNull(validTeams);
			_validTeams = validTeams;
		}
		
		@Override
		public Assignment apply(Assignment assignment) {
			if (assignment == null) {
				return null;
			}
			Long teamId = assignment.getTeamId();
			// The assignment itself is kept; only its team id is set to null.
			if (teamId != null && !_validTeams.contains(teamId)) {
				assignment.setTeamId(null);
			}
			return assignment;
		}
	}
}
