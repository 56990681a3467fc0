package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ImportAssignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportRecordOperation;
import com.lorlarix.footprints.core.usermanagement.UserManagementErrorCode;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A helper class for extracting assignments during the import.
 */
public abstract class AbstractImportAssignmentHelper {
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;
    @Autowired
    private ImportDefinitionHelper _definitionHelper;
    @Autowired
    private UserManagementTeamService _userManagementTeamService;
    @Autowired
    private ImportBusinessHelper _importHelper;

    public ImportLoggingHelper getImportLoggingHelper() {
        return _importLoggingHelper;
    }

    /**
     * Get a map with assignments related to the item definition fields. Depending on the type of import, assignments can be found
     * in different places, for example a default list of assignments or the assignments from the source.
     * @param item The item for which the assignments are extracted. In some methods it can be removed from item dynamic fields.
     * @param importOperation The import operation.
     * @param dataRecord The current data record from source.
     * @return Assignments by FIELD DEFINITION id.
     */
    public abstract Map<Long, List<Assignment>> getAssignments(final AggregateDynamicItem item,
            final ImportOperation importOperation, ImportDataRecord dataRecord);

    /**
     * Get assignments from default assignees from a {@link ImportRecordOperation}.
     * @param importOperation Holds the default assignments.
     * @return A map with assignments for one definition version field.
     */
    public Map<Long, List<Assignment>> getAssigneesFromConfigurationList(final AggregateDynamicItem item,
            final ImportRecordOperation importOperation) {
        // Returns an empty map when there are no default assignees. Otherwise the map has one
        // entry, keyed by the field definition id of the ASSIGNMENT-role field. The key is null
        // when the item definition has no such field.
        final List<Assignment> assigneesFromConfigurationList = getAssignmentsFromImportOperation(importOperation);
        Map<Long, List<Assignment>> assigneesFromConfiguration = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(assigneesFromConfigurationList)) {
            FieldDefinitionVersion defaultAssignmentVersion =
                    _definitionHelper.findFieldDefinitionVersionByFieldRole(item.getDefinitionId(), FieldRole.ASSIGNMENT);
            Long fieldDefinitionId = null;
            if (defaultAssignmentVersion != null) {
                fieldDefinitionId = defaultAssignmentVersion.getDefinition().getId();
            }
            assigneesFromConfiguration.put(fieldDefinitionId, assigneesFromConfigurationList);
        }
        return assigneesFromConfiguration;
    }

    /**
     * Extract assignments from the dynamic item.
     * @param aggregateDynamicItem The dynamic item from the source.
     * @param importOperation The import operation, the user is involved in.
     * @param dataRecord Holds the imported data and from where we get the current processed row.
     * @return A map with all assignments by field definition id.
     */
    public Map<Long, List<Assignment>> extractAssigneesFromDynamicItem(AggregateDynamicItem aggregateDynamicItem,
            ImportOperation importOperation, ImportDataRecord dataRecord) {
        _importLoggingHelper.debug(importOperation, dataRecord, "Extracting assignees for the aggregateDynamicItem from the source");
        Long itemDefinitionId = aggregateDynamicItem.getDefinitionId();
        Map<Long, List<Assignment>> assignmentsFromSource = new HashMap<>();

        // Get the active item definition version to find its assignment fields.
        final ItemDefinitionVersion itemVersion = _definitionHelper.getActiveItemDefinitionVersion(itemDefinitionId);

        List<Assignment> assignments;
        // Only fields of type ASSIGNMENTFIELD in the active item definition version are read.
        for (FieldDefinitionVersion fieldVersion : itemVersion.findFieldDefinitionVersions()) {
            if (FieldType.ASSIGNMENTFIELD.equals(fieldVersion.getFieldType())) {
                try {
                    // The field value must be a String or null. A null or blank value gives an
                    // empty list.
                    assignments = getAssignmentsFromString((String)aggregateDynamicItem
                            .getDynamicFieldValue(fieldVersion.getInternalName()), itemVersion, dataRecord, fieldVersion);
                } catch (ImportingServiceException ex) {
                    // Tags the error with the field's definition GUID so it can be reported
                    // against that field, then rethrows it unchanged.
                    ex.setFieldDefinitionGuid(new String[] { fieldVersion.getDefinitionGuid() });
                    throw ex;
                }

                //We will process additional assignments if they are not null or if the row for the field was not empty.
                //This can help us to remove the existing assignments from the item.
                if (CollectionUtils.isNotEmpty(assignments) || dataRecord.getValueHolder(fieldVersion.getInternalName()) != null
                        || dataRecord.getValueHolder(fieldVersion.getDefinitionGuid()) != null) {
                    assignmentsFromSource.put(fieldVersion.getDefinition().getId(), assignments);
                }
                // The raw assignment text is removed from the item's dynamic fields even when
                // nothing was found. Assignments are returned separately in the map.
                aggregateDynamicItem.getDynamicFieldValuesByFieldName().remove(fieldVersion.getInternalName());
            }
        }
        return assignmentsFromSource;
    }

    /**
     * Get assignments from a string that contains assigned users and teams.
     * An error is thrown when a name matches neither a user nor a team.
     * @param dynamicFieldValue The string containing assigned users or teams.
     * @param itemDefinitionVersion Definition version of the processed item.
     * @param dataRecord The processed data record.
     * @param fieldDefinitionVersion Assignment type field.
     * @return Collections of assignments.
     */
    public List<Assignment> getAssignmentsFromString(final String dynamicFieldValue,
            final ItemDefinitionVersion itemDefinitionVersion, final ImportDataRecord dataRecord,
            FieldDefinitionVersion fieldDefinitionVersion) {
        // Null or blank input gives a new, mutable empty list. The definition version is not
        // needed in that case.
        if (StringUtils.isBlank(dynamicFieldValue)) {
            NopUtils.unused(itemDefinitionVersion);
            return new ArrayList<>();
        }
        List<Assignment> assignments = new ArrayList<>();
        // Quotes are stripped and names are split on commas or semicolons. For example, "alpha";
        // Beta,gamma gives alpha, Beta and gamma after trimming. An inner empty segment, as in
        // a,,b, is looked up like any other name.
        String[] assigneeNames = dynamicFieldValue.replaceAll("\"", "").split(",|;");
        //All assignees are located in the same container, retrieve their id.
        Long workspaceId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
        for (String assigneeName : assigneeNames) {
            Assignment assignment = null;
            // A user name is tried first, so a user and a team sharing a name always resolve to
            // the user. Teams are searched only in the item's workspace.
            ApplicationUser user = _importHelper.findApplicationUserFromUserName(assigneeName.trim());
            if (user != null) {
                assignment = new Assignment(user.getId(), null);
            } else {
                Team team = _userManagementTeamService.getLightTeamByNameAndWorkspaceId(assigneeName.trim(), workspaceId);
                if (team == null) {
                    //We will report user or team not found, with the current data record column index.
                    int columnIndex = dataRecord.getColumnIndexByName(fieldDefinitionVersion.getInternalName());
                    // The first name that matches neither a user nor a team aborts the whole
                    // field. No partial list is returned. The error carries the offending name,
                    // the column index in the data record, and a TEAM_NOT_FOUND cause.
                    ImportingServiceException exception = new ImportingServiceException(ImportingServiceErrorCode.USER_TEAM_NOT_FOUND,
                            new Object[] { assigneeName }, new UserManagementServiceException(UserManagementErrorCode.TEAM_NOT_FOUND));
                    exception.setErrorValueIndex(new Integer[] { columnIndex });
                    throw exception;
                }
                assignment = new Assignment(null, team.getId());
            }
            assignments.add(assignment);
        }
        return assignments;
    }

    /**
     * Get assignments from a ImportRecordOperation object.
     * @param importOperation The imported data collection instance.
     * @return List that contains all assigned teams and users.
     */
    public List<Assignment> getAssignmentsFromImportOperation(ImportRecordOperation importOperation) {
        // Each default assignee gives one Assignment, in the set's iteration order. If both a user
        // and a team are set, both ids go on the same Assignment. If neither is set, an Assignment
        // with no ids is still added.
        Set<ImportAssignment> defaultAssignments = importOperation.getDefaultAssignees();
        List<Assignment> assignments = new ArrayList<>();
        if (CollectionUtils.isEmpty(defaultAssignments)) {
            return assignments;
        }
        for (ImportAssignment defaultAssignment : defaultAssignments) {
            ApplicationUser assignmentUser = defaultAssignment.getUser();
            Team assignmentTeam = defaultAssignment.getTeam();
            Assignment assignment = new Assignment();
            if (assignmentUser != null) {
                assignment.setApplicationUserId(assignmentUser.getId());
            }
            if (assignmentTeam != null) {
                assignment.setTeamId(assignmentTeam.getId());
            }
            assignments.add(assignment);
        }
        return assignments;
    }
}
