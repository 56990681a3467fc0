/*
 * Covers further item operations on published ticket workspaces, using the full server Spring
 * context: copy and move, global links, round-robin team assignment, business-permission
 * filtering, impact analysis and article usefulness. Most steps run in the import component's
 * context through asImport, each inside its own new transaction through tx. Round robin, the
 * permission filter and the impact analysis instead run under a real user session for the
 * administrator or a created agent. The @After hook invalidates whatever session is left, and
 * agent() supplies uniquely named agents for those tests.
 */
package com.lorlarix.footprints.business.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.DefaultContainerDynamicItemService;
import com.lorlarix.footprints.business.container.link.ValidationException;
import com.lorlarix.footprints.business.container.search.DefaultBusinessPermissionsSearchQuery;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.GlobalItemField;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ItemUsefulnessDetail;
import com.lorlarix.footprints.core.domain.core.ItemUsefulnessSummary;
import com.lorlarix.footprints.core.domain.core.UsefulnessCode;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.search.ItemBusinessCondition;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.business.usermanagement.RrCriteriaSelection;
import com.lorlarix.footprints.core.domain.business.usermanagement.RrCriteriaVal;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;

/**
 * Item jobs from the server's context on published ticket workspaces: copy and move, global tickets, round robin,
 * business permissions of searches, impact analysis and knowledge-base usefulness.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ItemOperationsTest
{
    /**
     * A dependency filter built from an unconfigured Builder, shared by the loads, copies, moves
     * and updates that do not use the COPY filter.
     */
    private static final DependencyFilter ALL = new DependencyFilter.Builder().build();

    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DefaultContainerDynamicItemService _dynamicItemService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private UserManagementTeamService _teamService;

    @Autowired
    private DefaultBusinessPermissionsSearchQuery _businessPermissionsSearchQuery;

    /**
     * Needed in particular because several tests open a user session directly with
     * createUserSession.
     */
    @After
    public void endSession()
    {
        if (SystemSessionContext.hasValidSession())
        {
            SystemSessionContext.invalidateSession();
        }
    }

    /**
     * Publishes a ticket workspace with the given extra field definitions and returns its item
     * definition version.
     */
    private ItemDefinitionVersion workspace(FieldDefinitionVersion... fields)
    {
        return TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService, fields);
    }

    private static <T> T asImport(SessionContextExecutionCallback<T> callback)
    {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, callback);
    }

    /**
     * Callable.call declares Exception. A RuntimeException is rethrown as it is, so cause-chain
     * checks such as indexOfThrowable still work; a checked exception is wrapped in
     * IllegalStateException.
     */
    private static <T> T tx(java.util.concurrent.Callable<T> work)
    {
        return TransactionCallbackUtils.executeInNewTransaction(() -> {
            try
            {
                return work.call();
            }
            catch (Exception e)
            {
                throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
            }
        });
    }

    @Test
    public void copiesAndMovesItemsToAnotherWorkspace()
    {
        final ItemDefinitionVersion source = workspace();
        final ItemDefinitionVersion target = workspace();
        asImport(() -> {
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, source, "Printer", "Scanner");
            // buildDynamicItemFromExisting first prepares item 0 for the target version. copy then
            // stores that target item with all rules applied, passing false and ALL as the
            // remaining arguments.
            AggregateDynamicItem copy = tx(() -> _dynamicItemService.copy(ids[0], source.getId(), target.getId(),
                    _dynamicItemService.buildDynamicItemFromExisting(ids[0], source.getId(), target.getId()).getTargetDynamicItem(),
                    RuleExecutionScope.ALL_RULES, false, ALL));
            // move takes the same kind of prebuilt target item for item 1, with no rule scope.
            AggregateDynamicItem moved = tx(() -> _dynamicItemService.move(ids[1], source.getId(), target.getId(),
                    _dynamicItemService.buildDynamicItemFromExisting(ids[1], source.getId(), target.getId()).getTargetDynamicItem(), ALL));
            // The copy's id belongs to the target version, so it is read there and must keep the
            // title Printer.
            assertEquals("Printer", tx(() -> _dynamicItemService.getById(target.getId(), copy.getId(), ALL).getDynamicFieldValue("title")));
            assertEquals("Scanner", tx(() -> _dynamicItemService.getById(target.getId(), moved.getId(), ALL).getDynamicFieldValue("title")));
            // The copy leaves Printer in the source and the move takes Scanner out, so the source
            // keeps 1. The target gains both items and reaches 2.
            assertEquals(Arrays.asList(1, 2), Arrays.asList(tx(() -> _dynamicItemService.countAll(source.getId())),
                    tx(() -> _dynamicItemService.countAll(target.getId()))));
            return null;
        });
    }

    @Test
    public void linksItemsToAGlobalTicket()
    {
        // A text field is given the IS_GLOBAL role. Writing GLOBAL_VALUE into it below makes
        // Outage a global item.
        FieldDefinitionVersion global = TicketWorkspace.field("isGlobal", FieldType.TEXTFIELD);
        global.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.IS_GLOBAL);
        final ItemDefinitionVersion item = workspace(global);
        final long globalLink = _linkTypeHelper.getID(LinkTypeNameEnum.GLOBAL_LINK);
        final long definitionId = item.getDefinition().getId();
        asImport(() -> {
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Outage", "Printer", "Scanner");
            AggregateDynamicItem outage = tx(() -> _dynamicItemService.getById(item.getId(), ids[0], ALL));
            outage.setDynamicFieldValue("isGlobal", GlobalItemField.GLOBAL_VALUE);
            // The update must be committed before linking, so the link validation sees Outage as
            // global.
            tx(() -> _dynamicItemService.update(item.getId(), outage, ALL));
            tx(() -> {
                // Printer → Outage is accepted because the target is the global item.
                _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, ids[1], ids[0], globalLink);
                return null;
            });
            try
            {
                // Printer → Scanner links two non-global items with the global link type. It must
                // be refused with a ValidationException in the cause chain.
                tx(() -> {
                    _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, ids[1], ids[2], globalLink);
                    return null;
                });
                fail("a global link needs one global item");
            }
            catch (RuntimeException refused)
            {
                assertTrue(ExceptionUtils.indexOfThrowable(refused, ValidationException.class) >= 0);
            }
            tx(() -> {
                // Scanner → Outage is accepted, so both non-global items now point at the global
                // one.
                _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, ids[2], ids[0], globalLink);
                return null;
            });
            // Indices 1 and 2 (Printer and Scanner) must each list Outage as their first linked
            // item.
            for (int index = 1; index < 3; index++)
            {
                final long id = ids[index];
                List<AggregateDynamicItem> linked = tx(() -> _dynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(globalLink, item.getId(), id, ALL));
                assertEquals("Outage", linked.get(0).getDynamicFieldValue("title"));
            }
            return null;
        });
    }

    /** A team with round robin on: each item assigned to the team goes to its next member in login order. */
    @Test
    public void assignsATeamByRoundRobin()
    {
        FieldDefinitionVersion assignees = TicketWorkspace.field("assignees", FieldType.ASSIGNMENTFIELD);
        assignees.updateValue(FieldConfigurationSettings.ALLOW_TEAM_ASSIGNMENT, true);
        final ItemDefinitionVersion item = workspace(assignees);
        // The field id is read from the published version, from the first field of type
        // ASSIGNMENTFIELD.
        final long fieldId = item.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD).iterator().next().getDefinition().getId();
        final String stamp = Long.toString(System.nanoTime(), 36);
        final long agentId = agent().getId();
        final long adminId = _userManagementService.getUserByLogin("admin").getId();
        // The team is created in the import context with round robin enabled, Availability as its
        // only criterion, and the admin and the new agent as members.
        final long teamId = asImport(() -> {
            Team team = new Team();
            team.setName("Desk " + stamp);
            team.setIsRoundRobinEnabled(true);
            RrCriteriaVal availability = new RrCriteriaVal();
            availability.setSelectedCriteria(RrCriteriaSelection.Availability);
            team.setRrCriteriaValue(new HashSet<>(Collections.singleton(availability)));
            return tx(() -> _teamService.addTeam(team, Arrays.asList(adminId, agentId),
                    item.getParentDefinitionVersion().getDefinition().getId()).getId());
        });
        // round robin is not applied to imports: the items are assigned in the administrator's own session
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // The items are added and updated under the admin session opened just above, not through
        // asImport.
        long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner", "Monitor");
        List<Long> assigned = new ArrayList<>();
        // Each item is assigned to the team alone. After the update, the first stored assignee is
        // the user that round robin picked.
        for (long id : ids)
        {
            AggregateDynamicItem dynamicItem = tx(() -> _dynamicItemService.getById(item.getId(), id, DynamicItemDependencies.COPY.getFilter()));
            dynamicItem.setAssignmentsMap(Collections.singletonMap(fieldId, Arrays.asList(new Assignment(null, teamId))));
            tx(() -> _dynamicItemService.update(item.getId(), dynamicItem, DynamicItemDependencies.COPY.getFilter()));
            assigned.add(tx(() -> _dynamicItemService.findAssigneesByItemAndField(item.getDefinition().getId(), id, fieldId)).get(0).getApplicationUserId());
        }
        // Login order puts "admin" before "agent…" ('d' < 'g'). Three items over two members
        // therefore go to admin, agent, admin.
        assertEquals(Arrays.asList(adminId, agentId, adminId), assigned);
    }

    /**
     * The business permissions the search applies to an agent's rows (DefaultSearchService hands them to this delegate):
     * the items of his org units (he has none), or all. (The assigned-to-the-user condition is an assignment Operation
     * that the core search compiler does not compile yet.)
     */
    @Test
    public void filtersItemsByTheBusinessPermissionsAndOrgUnits()
    {
        final ItemDefinitionVersion item = workspace();
        final long agentId = agent().getId();
        final List<Long> ids = asImport(() -> {
            long[] added = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner", "Monitor");
            return Arrays.asList(added[0], added[1], added[2]);
        });
        // The search runs as the new agent. agent() gave him no workspace profiles, and no org
        // units are set up.
        _systemSessionService.createUserSession(_userManagementService.getUserById(agentId));
        List<List<Long>> allowed = new ArrayList<>();
        // First pass: only the org-unit condition, and the agent has no org units, so nothing
        // passes. Second pass: only allowed-all, so all three ids come back unchanged.
        for (boolean all : new boolean[] { false, true })
        {
            ItemBusinessCondition condition = new ItemBusinessCondition();
            condition.setOrgUnit(!all);
            condition.setAllowedAll(all);
            allowed.add(tx(() -> _businessPermissionsSearchQuery.getDynamicItemsThatSatisfyBusinessConditions(
                    Collections.<BusinessCondition>singletonList(condition), item.getDefinition().getId(), ids)));
        }
        assertEquals(Arrays.asList(Collections.emptyList(), ids), allowed);
    }

    /**
     * Creates a user with a fixed-license agent profile and no workspace profiles. A base-36
     * nanoTime stamp in the login, the name and the e-mail keeps each call's user distinct.
     */
    private ApplicationUser agent()
    {
        String stamp = Long.toString(System.nanoTime(), 36);
        AgentSystemProfile profile = new AgentSystemProfile("Agent " + stamp, LicenseType.FIXED);
        profile.setPrimaryEmail("agent" + stamp + "@example.org");
        return _userManagementService.addUser(new ApplicationUser("agent" + stamp, "Agent-pw1"), profile, new ArrayList<WorkspaceProfile>());
    }

    /** The analysis shows the rows whose fields the user may see: the administrator's, in his own session. */
    @Test
    public void analysesTheImpactOfAnItem()
    {
        final ItemDefinitionVersion item = workspace();
        final long related = _linkTypeHelper.getID(LinkTypeNameEnum.RELATED_TICKETS);
        final long definitionId = item.getDefinition().getId();
        // Builds the chain Switch → Printer → Scanner with related links in a single transaction.
        // The ids are returned out of the import context.
        final long[] ids = asImport(() -> {
            long[] added = TicketWorkspace.addItems(_dynamicItemService, item, "Switch", "Printer", "Scanner");
            tx(() -> {
                _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, added[0], added[1], related);
                _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, added[1], added[2], related);
                return null;
            });
            return added;
        });
        // The analysis runs in the admin's own session, because the rows shown depend on what the
        // session user may see.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // Starting from Switch, depth 1 is expected to give 2 rows and depth 2 to give 3. The one
        // extra row comes from Scanner, which is reached only through Printer.
        SearchResult oneLevel = tx(() -> _dynamicItemService.getImpactAnalisysForItem(ids[0], item.getId(), 1));
        SearchResult twoLevels = tx(() -> _dynamicItemService.getImpactAnalisysForItem(ids[0], item.getId(), 2));
        assertEquals(Arrays.asList(2, 3), Arrays.asList(oneLevel.getRowsData().size(), twoLevels.getRowsData().size()));
    }

    @Test
    public void recordsTheUsefulnessOfAnArticle()
    {
        final ItemDefinitionVersion item = workspace();
        final long adminId = _userManagementService.getUserByLogin("admin").getId();
        asImport(() -> {
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Reset a password", "Replace the toner");
            // Three votes (YES, NO, YES) are recorded by the same admin on item 0, each in its own
            // transaction. The summary counts them as 2 yes and 1 no.
            for (UsefulnessCode code : Arrays.asList(UsefulnessCode.YES, UsefulnessCode.NO, UsefulnessCode.YES))
            {
                ItemUsefulnessDetail detail = new ItemUsefulnessDetail();
                detail.setItemDefinitionVersionId(item.getId());
                detail.setItemId(ids[0]);
                detail.setUsefulnessCode(code);
                detail.setApplicationUser(_userManagementService.getUserById(adminId));
                detail.setUserComments("vote " + code);
                tx(() -> {
                    _dynamicItemService.addUsefulnessEntry(detail);
                    return null;
                });
            }
            ItemUsefulnessSummary summary = tx(() -> _dynamicItemService.getUsefulnessEntry(item.getId(), ids[0]));
            assertEquals(Arrays.asList(2, 1), Arrays.asList(summary.getYesCount(), summary.getNoCount()));
            // Item 1 received no votes, so its summary is null rather than zero counts.
            assertEquals(null, tx(() -> _dynamicItemService.getUsefulnessEntry(item.getId(), ids[1])));
            return null;
        });
    }
}
