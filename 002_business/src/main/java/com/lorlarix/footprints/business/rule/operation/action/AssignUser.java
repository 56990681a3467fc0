/*
 * Recomputes the assignments of one assignment field on a dynamic item when a rule fires. run
 * reads positional arguments and builds a target set from a JSON-string list of users and teams.
 * It can add the creator, the creator's teams and the last editor, then passes the set through the
 * round-robin helper. Team leads and supervisors can then be added from a snapshot taken before
 * round robin. The target is diffed against the current assignments, additions whose user or team
 * cannot be found are dropped, and the item's own assignment list is changed in place. When
 * anything changed, the rule definition id is stored on the item and the context is flagged for
 * recalculation.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.RoundRobinHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.helper.FieldsDefinitionHelper;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.action.AssignUserOption;
import com.lorlarix.footprints.core.rule.operation.action.AssignmentUserHelper;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.core.rule.operation.argument.AssignUserArgument;
import com.lorlarix.footprints.core.rule.operation.argument.BooleanArgument;
import com.lorlarix.footprints.core.rule.operation.argument.DroolsContextArgument;
import com.lorlarix.footprints.core.rule.operation.argument.EnumArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.CollectionsComparator;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed bean whose only instance state is the three autowired services, which are only
 * read; run keeps all per-call data in locals and in the passed context.
 */
@Component
public class AssignUser extends BaseRuleAction
{
    private final static Log                                                    LOG                                            = LogFactory.getLog();

    /**
     * Used both as the operation code handed to the base class and as the translation element of
     * the label below.
     */
    private final static String                                                 RULE_OPERATION_CODE                            = "assignUser";

    /**
     * Label registered for translation under the RULES namespace with the operation code as
     * element, and passed as the operation name to the base constructor.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_NAME                            = "Change assignment of {0}";

    /**
     * Each KEY constant serves both as the translation element of its label and as the key of its
     * argument, so label and argument are tied by the same string.
     */
    private final static String                                                 RULE_OPERATION_ARGUMENT_ASSIGN_OPTION_KEY     = "RULE_OPERATION_ARGUMENT_ASSIGN_OPTION";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_ASSIGN_OPTION_KEY, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_ARGUMENT_ASSIGN_OPTION         = "Assign option";

    private final static String                                                 RULE_OPERATION_ARGUMENT_ASSIGNMENT_FIELD_KEY   = "RULE_OPERATION_ARGUMENT_ASSIGNMENT_FIELD";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_ASSIGNMENT_FIELD_KEY, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_ARGUMENT_ASSIGNMENT_FIELD       = "Assignment field";

    private final static String                                                 RULE_OPERATION_ARGUMENT_TEAM_LEADERS_KEY       = "RULE_OPERATION_ARGUMENT_TEAM_LEADERS";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_TEAM_LEADERS_KEY, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_ARGUMENT_TEAM_LEADERS           = "Team Leaders";

    private final static String                                                 RULE_OPERATION_ARGUMENT_CREATOR_KEY            = "RULE_OPERATION_ARGUMENT_CREATOR";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_CREATOR_KEY, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_ARGUMENT_CREATOR                = "Creator";

    private final static String                                                 RULE_OPERATION_ARGUMENT_CREATORS_TEAM_KEY     = "RULE_OPERATION_ARGUMENT_CREATORS_TEAM";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_CREATORS_TEAM_KEY, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_ARGUMENT_CREATORS_TEAM         = "Creator's Team";

    private final static String                                                 RULE_OPERATION_ARGUMENT_LAST_EDITED_BY_KEY     = "RULE_OPERATION_ARGUMENT_LAST_EDITED_BY";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_LAST_EDITED_BY_KEY, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_ARGUMENT_LAST_EDITED_BY         = "Last Edited By";
    
    private final static String                                                 RULE_OPERATION_ARGUMENT_SUPERVISORS_KEY     = "RULE_OPERATION_ARGUMENT_SUPERVISORS";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_ARGUMENT_SUPERVISORS_KEY, usageType = StringUsageType.LABEL)
    private final static String                                                 RULE_OPERATION_ARGUMENT_SUPERVISORS         = "Supervisors";

    /**
     * Array order is the contract with run, which reads values purely by position: 0 is the JSON
     * string of assignments, 1 the enum option, 2 the field internal name, 3 to 7 boolean flags as
     * strings, and 8 the rule definition GUID. Index 9 counts in the length check but run never
     * reads it. Inserting or reordering entries means changing run's idx steps to match.
     */
    private final static RuleOperationArgument[]                                RULE_OPERATION_ARGUMENTS                       = new RuleOperationArgument[]
                                                                                                                               {
                                                                                                                            /* 0*/      new AssignUserArgument(true), // List<Assignment> json-string
                                                                                                                            /* 1*/      new EnumArgument(RULE_OPERATION_ARGUMENT_ASSIGN_OPTION_KEY, AssignUserOption.class),
                                                                                                                            /* 2*/      new FieldNameArgument(RULE_OPERATION_ARGUMENT_ASSIGNMENT_FIELD_KEY, true),
                                                                                                                            /* 3*/      new BooleanArgument(RULE_OPERATION_ARGUMENT_TEAM_LEADERS_KEY),
                                                                                                                            /* 4*/      new BooleanArgument(RULE_OPERATION_ARGUMENT_CREATOR_KEY),
                                                                                                                            /* 5*/      new BooleanArgument(RULE_OPERATION_ARGUMENT_CREATORS_TEAM_KEY),
                                                                                                                            /* 6*/      new BooleanArgument(RULE_OPERATION_ARGUMENT_LAST_EDITED_BY_KEY),
                                                                                                                            /* 7*/      new BooleanArgument(RULE_OPERATION_ARGUMENT_SUPERVISORS_KEY),
                                                                                                                            /* 8*/      new RuleDefinitionGuidArgument(),
                                                                                                                            /* 9*/      new DroolsContextArgument()};

    /**
     * Looks up teams for the existence check, for the creator's teams and for team leads.
     */
    @Autowired
    private UserManagementTeamService                                           _userManagementTeamService;

    /**
     * Looks up users for the existence check and workspace profiles for supervisors.
     */
    @Autowired
    private UserManagementService                                               _userManagementService;

    /**
     * Applies round robin to the target set in run before leads and supervisors are added.
     */
    @Autowired
    private RoundRobinHelper                                                    _roundRobinHelper;

    public AssignUser()
    {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);

        setOrder(RuleOperationOrder.ASSIGN_USER);
    }

    @Override
    public RuleOperationArgument[] getAllArguments()
    {
        // Returns a shallow copy so callers cannot replace entries of the shared static array; the
        // argument objects themselves are still shared.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    /**
     * Requires a non-null array with exactly as many values as RULE_OPERATION_ARGUMENTS, with
     * values 1 and 2 non-null; Validate throws otherwise, and a value of the wrong type fails a
     * Validate check or a cast.
     */
    public void run(final AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, final Object[] argumentsValues)
    {
        AggregateDynamicItem dynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        Validate.notNull(argumentsValues);
        Validate.isTrue(argumentsValues.length == RULE_OPERATION_ARGUMENTS.length, "Wrong number of arguments");
        Validate.notNull(argumentsValues[1]);
        Validate.notNull(argumentsValues[2]);

        // idx is a cursor advanced once per argument, in the same order as
        // RULE_OPERATION_ARGUMENTS.
        int idx = 0;
        String message = (String) argumentsValues[idx];

        idx++;
        Validate.isTrue(AssignUserOption.class.isInstance(argumentsValues[idx]));
        AssignUserOption assignUserOption = (AssignUserOption) argumentsValues[idx];

        idx++;
        Validate.isTrue(String.class.isInstance(argumentsValues[idx]));
        String assignmentFieldName = (String) argumentsValues[idx];

        idx++;
        // The five flags arrive as strings and are turned into booleans by getBoolean.
        boolean assignLeads = getBoolean(argumentsValues[idx]);

        idx++;
        boolean assignCreator = getBoolean(argumentsValues[idx]);

        idx++;
        boolean assignCreatorTeam = getBoolean(argumentsValues[idx]);

        idx++;
        boolean assignLastEditedBy = getBoolean(argumentsValues[idx]);
        
        idx++;
        boolean assignSupervisors = getBoolean(argumentsValues[idx]);

        idx++;
        // Index 8 is the last value read; index 9 is only counted in the length check.
        Validate.isTrue(String.class.isInstance(argumentsValues[idx]));
        String ruleGuid = (String) argumentsValues[idx];

        ItemDefinitionVersion ticketDefinitionVersion = versionedDynamicItemRuleContext.getItemDefinitionVersion();
        // The field must exist on this definition version, since its definition is dereferenced
        // directly below.
        FieldDefinitionVersion fieldDefinitionVersion = ticketDefinitionVersion.findFieldByInternalName(assignmentFieldName);
        // Kept as a possibly null Long and written to the item only if assignments actually
        // change.
        Long ruleDefinitionId = ticketDefinitionVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);

        long fieldId = fieldDefinitionVersion.getDefinition().getId();
        long itemDefinitionId = ticketDefinitionVersion.getDefinition().getId();
        long dynamicItemId = dynamicItem.getId();
        // Only assignments of this one field take part in the diff, so other fields' assignments
        // are never touched.
        List<Assignment> currentAssignments = dynamicItem.getAssignmentsByField(fieldDefinitionVersion.getDefinition().getId());    

        // Stays null when no user is in the session; it is passed to the JSON transformer along
        // with the message.
        Long currentUserId = null;
        ApplicationUser currentUser = SystemSessionContext.getUser();
        if (currentUser != null)
        {
            currentUserId = currentUser.getId();
        }
        Set<Assignment> resultAssignments = Sets.newHashSet();
        // With ADD the current assignments seed the target, so nothing is deleted; with any other
        // option the target starts empty. Example: current {A,B}, JSON {B,C}: ADD gives {A,B,C}
        // and only C is added; otherwise the target is {B,C}, A is removed and C added. Duplicates
        // collapse according to Assignment's equals.
        if(assignUserOption == AssignUserOption.ADD)
        {
            resultAssignments.addAll(currentAssignments);
        }
        resultAssignments.addAll(getNewAssignments(message, currentUserId, itemDefinitionId, fieldId, dynamicItemId));
        
        //generate assignments for creator
        if (assignCreator || assignCreatorTeam)
        {
            assignCreatedBy(dynamicItem, assignCreator, assignCreatorTeam, resultAssignments, ticketDefinitionVersion, fieldId);
        }
        
        //get last editor
        if(assignLastEditedBy)
        {
            assignUpdatedBy(dynamicItem, resultAssignments, ticketDefinitionVersion, fieldId);
        }
        
        // Snapshot taken before round robin and widened with the current assignments, so leads and
        // supervisors come from the unreduced set plus what was already assigned. Example: current
        // {A}, JSON {team T}, non-ADD option: A is removed, yet A's supervisor is still derived
        // from the snapshot.
        Set<Assignment> resultAssignmentsCopy = Sets.newHashSet(resultAssignments);
        resultAssignmentsCopy.addAll(currentAssignments);
        // Round robin runs only on a non-empty set; its result replaces the set's contents in
        // place.
        if(resultAssignments != null && resultAssignments.isEmpty() == false)
        {
            Set<Assignment> assignmentsSet = _roundRobinHelper.applyRoundRobinOnAssignments(dynamicItem, ticketDefinitionVersion, Lists.newArrayList(resultAssignments));
            resultAssignments.clear();
            resultAssignments.addAll(assignmentsSet);
        }
        
        //add team leaders for assigned teams
        if (assignLeads)
        {
            // Leads are added after round robin, so they are never reduced by it.
            resultAssignments.addAll(assignLeads(resultAssignmentsCopy, itemDefinitionId, dynamicItemId, fieldId));
        }
        
        //add supervisors for Agents
        if (assignSupervisors)
        {
            resultAssignments.addAll(assignSupervisors(resultAssignmentsCopy, ticketDefinitionVersion, dynamicItemId, fieldId));
        }

        // getAdded holds target entries missing from the current list and getDeleted holds current
        // entries missing from the target, as used below.
        CollectionsComparator.Difference<Assignment> diff = CollectionsComparator.diff(currentAssignments, resultAssignments);

        // Guava's Collections2.filter returns a lazy view, so the predicate, and its service
        // lookups, runs again each time the view is checked or iterated, as doAssignment does
        // twice.
        Collection<Assignment> toAdd = checkAndRemoveUnexistedUsers(diff.getAdded(), dynamicItem);
        // Removals run before additions, so removeAll cannot strip an entry just added that equals
        // a deleted one.
        boolean isAssigneesRemoved = removeAssignments(diff.getDeleted(), versionedDynamicItemRuleContext);
        boolean isAssigneesAdded = doAssignment(toAdd, versionedDynamicItemRuleContext);

        // The recalc flag and state change are set only when the helpers report a change.
        if (isAssigneesRemoved || isAssigneesAdded)
        {
            setRuleDefinitionId(isAssigneesRemoved, isAssigneesAdded, dynamicItem, ruleDefinitionId);

            versionedDynamicItemRuleContext.getIsRecalcNeeded().set(true);
            versionedDynamicItemRuleContext.markStateChanged();
        }

    }
    
    /**
     * Both ids may be set in one run when the rule both removed and added assignees.
     */
    private void setRuleDefinitionId(boolean isAssigneesRemoved, boolean isAssigneesAdded, AggregateDynamicItem dynamicItem,
            Long ruleDefinitionId)
    {
        if(isAssigneesRemoved)
        {
            dynamicItem.setRuleDefinitionIdRemovedAssignees(ruleDefinitionId);
        }
        if(isAssigneesAdded)
        {
            dynamicItem.setRuleDefinitionIdAddedAssignees(ruleDefinitionId);
        }
    }

    /**
     * Each DTO parsed from the JSON becomes one Assignment for this item and field, built with the
     * same trailing false flag as every Assignment in this class.
     */
    private List<Assignment> getNewAssignments(String message, Long currentUserId, long itemDefinitionId, long fieldDefinitionId,
            long dynamicItemId)
    {
        List<AssignmentUserHelper.AssignmentDto> assignments = AssignmentUserHelper.transformAssignmentsJson(message, currentUserId);
        
        List<Assignment> list = Lists.newArrayList();
        for (AssignmentUserHelper.AssignmentDto dto : assignments)
        {
            list.add(new Assignment(itemDefinitionId, dynamicItemId, dto.getUserId(), dto.getTeamId(), fieldDefinitionId, false));
        }
        return list;
    }

    /**
     * Keeps an assignment only if every id it carries resolves: a user id must find a user and a
     * team id must find at least one team. One with both ids needs both to resolve, and one with
     * neither passes here and is left for doAssignment to skip. Failed lookups are logged as
     * errors with the item id.
     */
    private Collection<Assignment> checkAndRemoveUnexistedUsers(Collection<Assignment> added, final AggregateDynamicItem dynamicItem)
    {
        return Collections2.filter(added, new Predicate<Assignment>()
        {
            @Override
            public boolean apply(final Assignment assignment)
            {
                if (assignment == null)
                {
                    return false;
                }
                if (assignment.getApplicationUserId() != null)
                {
                    ApplicationUser user = _userManagementService.findUserById(assignment.getApplicationUserId());
                    if (user == null)
                    {    
                        LOG.error("User assignment rule did not find user with ID={0} for Dynamic Item ID={1}", assignment.getApplicationUserId(), dynamicItem.getId());
                        return false;
                    }
                }
                if (assignment.getTeamId() != null)
                {
                    List<Long> ids = new ArrayList<Long>();
                    ids.add(assignment.getTeamId());
                    List<Team> teams = _userManagementTeamService.findLightTeamsByTeamIds(ids);
                    if (teams.size() == 0)
                    {    
                        LOG.error("Team assignment rule did not find team with ID={0} for Dynamic Item ID={1}", assignment.getTeamId(), dynamicItem.getId());
                        return false;
                    }
                }
                
                return true;
            }
        });
    }

    /**
     * Returns true as soon as there is anything to add, independently of how many entries the loop
     * appends.
     */
    private boolean doAssignment(Collection<Assignment> assignmentsToAdd, AggregateDynamicItemRuleContext versionedDynamicItemRuleContext)
    {
        if (assignmentsToAdd.isEmpty())
        {
            return false;
        }
        LOG.debug("======================================================");
        LOG.debug("Assign users: " + assignmentsToAdd);
        LOG.debug("======================================================");

        // This is the item's own list, so appending changes the item directly.
        List<Assignment> assignmentList = versionedDynamicItemRuleContext.getNewDynamicItem().getAssignments();

        for (Assignment assignment : assignmentsToAdd)
        {
            // skip assignments with neither user nor team (e.g. an unknown creator)
            if (assignment.getApplicationUserId() == null && assignment.getTeamId() == null)
            {
                continue;
            }
            assignmentList.add(assignment);
        }

        return true;
    }

    /**
     * removeAll drops every list entry equal to any entry to remove, judged by Assignment's
     * equals.
     */
    private boolean removeAssignments(Collection<Assignment> assignmentsToRemove, AggregateDynamicItemRuleContext versionedDynamicItemRuleContext)
    {
        if (assignmentsToRemove.isEmpty())
        {
            return false;
        }
        LOG.debug("======================================================");
        LOG.debug("Unassign users: " + assignmentsToRemove);
        LOG.debug("======================================================");

        List<Assignment> assignmentList = versionedDynamicItemRuleContext.getNewDynamicItem().getAssignments();

        assignmentList.removeAll(assignmentsToRemove);

        return true;
    }

    /**
     * Commons Lang maps strings such as "true", "on" and "yes" to true, case-insensitively; null
     * and other strings give false, and a non-String value throws ClassCastException.
     */
    private boolean getBoolean(final Object argumentValue)
    {
        return BooleanUtils.toBoolean((String) argumentValue);
    }
    
    /**
     * Reads the value of the field whose role is ATTRIBUTE_UPDATED_BY and converts it to a Long;
     * null or a negative value, such as "-1", adds nothing. Otherwise adds a user-only assignment
     * for the last editor.
     */
    private void assignUpdatedBy(AggregateDynamicItem dynamicItem, Set<Assignment> assignments, ItemDefinitionVersion ticketDefinitionVersion, long fieldId)
    {
        Long lastEditorId = TypeConvertionUtils.toLongValueOrNull(dynamicItem.getDynamicFieldValue(FieldsDefinitionHelper.getFieldInternalNameByRole(ticketDefinitionVersion, FieldRole.ATTRIBUTE_UPDATED_BY)));
        if (lastEditorId != null && lastEditorId >= 0)
        {
            assignments.add(new Assignment(ticketDefinitionVersion.getItemDefinitionId(), dynamicItem.getId(), lastEditorId, null, fieldId, false));
        }
    }
    
    /**
     * With the team flag and a creator id of zero or more, one team-only assignment is made per
     * team of the creator in this item definition. With the creator flag, the creator id is put on
     * those team assignments, or, if there are none, a user-only assignment is added. Example:
     * creator 7 in teams 3 and 5: both flags give {(7,3),(7,5)}, team flag only gives
     * {(null,3),(null,5)}, creator flag only gives {(7,null)}.
     */
    private void assignCreatedBy(AggregateDynamicItem dynamicItem, boolean assignCreator, boolean assignCreatorTeam, Set<Assignment> assignments, ItemDefinitionVersion ticketDefinitionVersion, long fieldId)
    {
        long itemDefinitionId = ticketDefinitionVersion.getItemDefinitionId();
        long dynamicItemId = dynamicItem.getId();
        
        Set<Assignment> createdByAssignments = new HashSet<>();
        Long creatorId = TypeConvertionUtils.toLongValueOrNull(dynamicItem.getDynamicFieldValue(FieldsDefinitionHelper.getFieldInternalNameByRole(ticketDefinitionVersion, FieldRole.ATTRIBUTE_CREATED_BY)));
        if (creatorId != null && creatorId >= 0 && assignCreatorTeam)
        {
            List<Team> teams = _userManagementTeamService.findLightTeamsByUserIdAndItemDefId(creatorId, dynamicItem.getDefinitionId());
            teams.forEach(i -> createdByAssignments.add(new Assignment(itemDefinitionId, dynamicItemId, null, i.getId(), fieldId, false)));
        }
        if (assignCreator)
        {
            if(createdByAssignments.isEmpty())
            {
                // creatorId may be null here; such an assignment has neither user nor team and is
                // skipped by doAssignment.
                createdByAssignments.add(new Assignment(itemDefinitionId, dynamicItemId, creatorId, null, fieldId, false));
            }
            else
            {
                createdByAssignments.forEach(i -> i.setApplicationUserId(creatorId));
            }            
        }
        assignments.addAll(createdByAssignments);
    }
    
    /**
     * Scans the snapshot from run; team id -1 and teams not found are skipped. Each team with a
     * lead yields one assignment pairing the lead with that team, and duplicates collapse in the
     * result set.
     */
    private Collection<Assignment> assignLeads(Collection<Assignment> assignments, long itemDefinitionId, long dynamicItemId, long fieldId)
    {
        Collection<Assignment> result = Sets.newHashSet();
        for (Assignment assignment : assignments)
        {
            if (assignment.getTeamId() != null && !assignment.getTeamId().equals(-1L))
            {
                Team team = _userManagementTeamService.getLightTeamById(assignment.getTeamId());
                if (team != null)
                {
                    ApplicationUser teamLead = team.getTeamLead();
                    if (teamLead != null)
                    {
                        result.add(new Assignment(itemDefinitionId, dynamicItemId, teamLead.getId(), team.getId(), fieldId, false));
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * The workspace is the container definition of the item definition version. Each assignment
     * with a user id whose profile in that workspace is an AgentProfile yields a user-only
     * assignment for that agent's supervisor; team-only assignments and other profile types add
     * nothing.
     */
    private Collection<Assignment> assignSupervisors(Collection<Assignment> assignments, ItemDefinitionVersion ticketDefinitionVersion, long dynamicItemId, long fieldId)
    {
        Collection<Assignment> result = Sets.newHashSet();
        long workspaceId = ticketDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
        long itemDefinitionId = ticketDefinitionVersion.getItemDefinitionId();
        for (Assignment assignment : assignments)
        {
            Long userId = assignment.getApplicationUserId();
            if (userId != null)
            {
                WorkspaceProfile profile = _userManagementService.getWorkspaceProfileByUserIdAndWorkspaceId(userId, workspaceId);
                if ((Object) profile instanceof AgentProfile)
                {
                    result.add(new Assignment(itemDefinitionId, dynamicItemId, ((AgentProfile) (Object) profile).getSupervisor(), null, fieldId, false));
                }
            }
        }
        return result;
    }
    
    /**
     * A new map per call, so callers may change it freely: DEFAULT_ASSIGNMENT, AUTO_ASSIGNMENT and
     * ESCALATE_TO map to true, and CLIENT, GENERAL, MOVE_COPY and APPROVAL map to false.
     */
    public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap()
    {
        Map<RuleActionGroup, Boolean> result = new HashMap<>();
        result.put(RuleActionGroup.CLIENT, false);
        result.put(RuleActionGroup.GENERAL, false);
        result.put(RuleActionGroup.DEFAULT_ASSIGNMENT, true);
        result.put(RuleActionGroup.AUTO_ASSIGNMENT, true);
        result.put(RuleActionGroup.ESCALATE_TO, true);
        result.put(RuleActionGroup.MOVE_COPY, false);
        result.put(RuleActionGroup.APPROVAL, false);
        return result;
    }
    

}
