package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This component holds methods available for the {@link EmailAssigneesableCommand}
 * This component should be moved or merged if necessary with a main {@link EmailCommandHelper}
 */
@Component
public class EmailAssigneesCommandHelper {

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;
	
	@Autowired
	private EmailCommandHelper _commandHelper;
	
	@Autowired
	private UserManagementTeamService _userManagementTeamService;
	
	@Autowired
	private UserManagementService _userManagementService;
	
	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;
	
	/**
	 * Method that returns the assignees information to create or edit items
	 * @param itemDefinitionVersion 
	 * @param dynamicItem
	 * @param parameters
	 * @return the map with the assigness of each field.
	 */
	protected Map<Long, List<Assignment>> getAssignments(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem, CommandParameters parameters){
		// Keys are field definition ids. A field with no value in the email is left out of the map
		// when no item exists.
		Map<Long, List<Assignment>> assigneesMap = Maps.newHashMap();
		Collection<FieldDefinitionVersion> assignmentsFields = itemDefinitionVersion.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD);
		Long workspaceId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
		for(FieldDefinitionVersion field : assignmentsFields){
			// The value is looked up by the field's external name in the parameters' locale, and
			// is expected to be a String.
			String fieldValue = (String) _commandHelper.getFieldValueFromParsedParametersMap(field.getExternalName(parameters.getLocaleCode()), parameters);
			//set assigness info to the Assignment object. 
			setAssignInfo(dynamicItem, field,  fieldValue, assigneesMap, workspaceId, itemDefinitionVersion);
		}
		return assigneesMap;
	}
	
	/**
	 * Method that parses the assigments from the field value into the assignees map.
	 * @param dynamicItem
	 * @param assignmentField 
	 * @param fieldValue
	 * @param assigneesMap
	 * @param workspaceId
	 * @param itemDefinitionVersion
	 */
	private void setAssignInfo(AggregateDynamicItem dynamicItem, FieldDefinitionVersion assignmentField, String fieldValue, Map<Long, List<Assignment>> assigneesMap, Long workspaceId, ItemDefinitionVersion itemDefinitionVersion){
		//UC 1
		//List of Assignment objects
		List<Assignment> assignmentInfoList = Lists.newArrayList();
		// We check if the current field value contains information about the users that will be assigned to the dynamic item.
		// The syntaxis of the assignment field is: Field:assignee;assignee;assignee
		if (fieldValue != null) {
			// For example, "alice;-bob;+Support" gives three tokens, handled in order.
			String[] assignees = fieldValue.split(";");
			
			// We check if the user wants to add or remove assignees from the dynamic item.
			//If we are editing de dynamic item and the user wants to add or remove assignees then
			//we need to get the existing one or manipulate the new ones.
			if(hasSignedAssignee(assignees)){ 
				// A new item has nothing to merge, so removals find nothing and additions build
				// the list.
				if(dynamicItem != null){
					Collection<Assignment> assignments = getAssignments(dynamicItem, assignmentField);
					//add all existing assignments of the dynamic item to the list	
					assignmentInfoList.addAll(assignments);
				}
			}
			
			//Add the assignees based on the email content
			setAssignments(workspaceId, assignees, assignmentInfoList, dynamicItem, itemDefinitionVersion,assignmentField);
			
			//add the assignments to the map with it's correspondent field id
			assigneesMap.put(assignmentField.getDefinition().getId(), assignmentInfoList);
		}
		//UC2
		else{
			// With no value in the email, an existing item keeps its current assignees. The copy
			// keeps later list changes off the item's own collection.
			if(assignmentField != null && dynamicItem != null){
				// The user didn't specify any assignees neither he/she wants to remove them.
				Collection<Assignment> assignments = getAssignments(dynamicItem, assignmentField);
				assigneesMap.put(assignmentField.getDefinition().getId(), Lists.newArrayList(assignments));
			}	
		}
	}
	
	/**
	 * Method that checks if any assignee token starts with an add or remove sign.
	 * @param assignees
	 * @return true if at least one assignee is signed
	 */
	private boolean hasSignedAssignee(String[] assignees){
		for(String assignee : assignees){
			if(assignee.startsWith("-") || assignee.startsWith("+"))
				return true;
		}
		return false;
	}
	
	/**
	 * Method that loads the assignments for the given field from the loaded dynamic item, or from the DB if they were not loaded.
	 * @param dynamicItem
	 * @param assignmentField
	 * @return the assignments of the field
	 */
	private Collection<Assignment> getAssignments(AggregateDynamicItem dynamicItem, FieldDefinitionVersion assignmentField){
		Collection<Assignment> assignments;
		
		// Loaded assignments are used only when the dependency filter says they were loaded.
		// Otherwise they are queried by field version id.
		if (dynamicItem.getDependencyFilter()!= null && dynamicItem.getDependencyFilter().isLoadingAssignments()) { //if the assignments were loaded with the item.
			//Get the assignments over de load item.
			assignments = dynamicItem.getAssignmentsByField(assignmentField.getDefinition().getId());
		} else {//the assignments were not loaded with the item.
			assignments = _dynamicItemService.findAssigneesByItemAndField(dynamicItem.getDefinitionId(), dynamicItem.getId(), assignmentField.getId());
		}
		return assignments;
	}
	
	/**
	 * This method parses the current assigness and add all the valid ones to the list in order to return it.
	 * @param workspaceId
	 * @param assigness
	 * @param assignmentsList
	 * @param dynamicItem
	 * @param itemDefinitionVersion
	 * @param fieldDefinitionVersion
	 */
	private void setAssignments(Long workspaceId, String[] assigness, List<Assignment> assignmentsList, AggregateDynamicItem dynamicItem, ItemDefinitionVersion itemDefinitionVersion, FieldDefinitionVersion fieldDefinitionVersion){
		//set the dynamic id of the current item (if exists)
		Long dynamicItemId = null;
		// On creation the assignments carry a null item id.
		if (dynamicItem != null)
			dynamicItemId = dynamicItem.getId();
		
		//Go through the assignees
		for(String assignee :assigness){
			//The username or team name 
			String assigneeName = assignee;
			
			//we set a flag which is required to remove assignees when we are editing the dynamic item.
			boolean remove = false;
			
			// Only the first character is treated as a sign; the rest is taken as the name.
			if(assigneeName.startsWith("-")){
				remove = true;
				assigneeName = assigneeName.substring(1);
			}else
			 if(assigneeName.startsWith("+")){
				//adding is the default, so only the prefix is stripped
				assigneeName = assigneeName.substring(1);			
			}
			
			// Both failed lookups throw, so this is set whenever the loop reaches the add or
			// remove. Removal relies on Assignment equality and drops one matching entry. Adding
			// does not check for duplicates.
			Assignment newAssignment = null;
			//if the assignee is an agent
			if(_userManagementService.doesLoginExist(assigneeName)){
				ApplicationUser userAssignee = _userManagementService.getUserByLogin(assigneeName);
				WorkspaceProfile workspaceProfile = _userManagementService.getWorkspaceProfileByUserIdAndWorkspaceId(userAssignee.getId(), workspaceId);
				//check if the assignee exists over the current wokspace (if it is an agent)
				if(workspaceProfile != null && workspaceProfile instanceof AgentProfile) {
					newAssignment = Assignment.createAssignmentForComparison(itemDefinitionVersion.getDefinition().getId(), dynamicItemId, userAssignee.getId(), null, fieldDefinitionVersion.getDefinition().getId(), false);
				// if the assignee is not on the current workspace as an agent
				} else {
					_loggingHelper.debug("Assignee={0} exists but is not an agent or does not have permissions over workspace={1}", assigneeName,workspaceId);
					// An unknown name aborts the whole email, and the map is left without this
					// field.
					throw new IncomingEmailException(EmailIncomingErrorCode.USER_TEAM_NOT_FOUND, new String[]{assigneeName});
				}
			}
			else{//so now we check the team
				Team workspaceTeam = _userManagementTeamService.getLightTeamByNameAndWorkspaceId(assigneeName, workspaceId);
				if(workspaceTeam != null)
					newAssignment = Assignment.createAssignmentForComparison(itemDefinitionVersion.getDefinition().getId(), dynamicItemId, null, workspaceTeam.getId(), fieldDefinitionVersion.getDefinition().getId(), false);
				// If the assignee name does not exist as a team for this workspace
				else {
					_loggingHelper.debug("Can't find team by name {0} within workspaceId {1}", assigneeName, workspaceId);
					throw new IncomingEmailException(EmailIncomingErrorCode.USER_TEAM_NOT_FOUND, new String[]{assigneeName});
				}
			}
			// if we are editing the item (existing assignments) we add or remove the assignment.
			if(remove)
				assignmentsList.remove(newAssignment);
			else//else (the creation or default case) we add the assignment
				assignmentsList.add(newAssignment);
		}
	}
}
