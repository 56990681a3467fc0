/*
 * Runs item operations against the full server Spring context. Each test publishes a ticket
 * workspace through TicketWorkspace, adds a few items, and then drives the dynamic-item, history,
 * attachment, time-tracking, search and assignment services against them. The calls run in the
 * import component's context through asImport. Most service calls are wrapped in their own new
 * transaction, so each later read sees what the earlier steps committed. The @After hook drops any
 * session a test leaves behind. The team and assign helpers create teams and push assignments
 * through an ordinary item update.
 */
package com.lorlarix.footprints.business.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.assignment.AssignmentEntry;
import com.lorlarix.footprints.business.container.assignment.AssignmentException;
import com.lorlarix.footprints.business.container.assignment.AssignmentHelper;
import com.lorlarix.footprints.business.container.assignment.AssignmentUserDto;
import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentServiceException;
import com.lorlarix.footprints.business.container.attachment.DefaultContainerAttachmentService;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.history.DefaultContainerHistoryService;
import com.lorlarix.footprints.business.container.history.HistoryEvent;
import com.lorlarix.footprints.business.container.link.ValidationException;
import com.lorlarix.footprints.business.container.search.DefaultContainerSearchService;
import com.lorlarix.footprints.business.container.search.GlobalQueryBuilder;
import com.lorlarix.footprints.business.container.search.SearchResultBuilder;
import com.lorlarix.footprints.business.container.timetracking.DefaultContainerTimeTrackingService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryFilterParameter;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.TimeEntry;
import com.lorlarix.footprints.core.domain.business.TimeTrackingInfo;
import com.lorlarix.footprints.core.domain.business.TimeTrackingInputType;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;

/**
 * The item jobs of the business part from the server's context, on a published ticket workspace with two items or more
 * each: links, update/delete with history, attachments, time tracking, search, user and team assignments.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ItemJobsTest
{
    /**
     * A dependency filter built from an unconfigured Builder. Every load, update and link lookup
     * that does not ask for the COPY filter shares it.
     */
    private static final DependencyFilter ALL = new DependencyFilter.Builder().build();

    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private DefaultContainerHistoryService _historyService;

    @Autowired
    private DefaultContainerAttachmentService _attachmentService;

    @Autowired
    private DefaultContainerTimeTrackingService _timeTrackingService;

    @Autowired
    private DefaultContainerSearchService _searchService;

    @Autowired
    private GlobalQueryBuilder _globalQueryBuilder;

    @Autowired
    private SearchResultBuilder _searchResultBuilder;

    @Autowired
    private UserManagementTeamService _teamService;

    @Autowired
    private UserManagementRoleService _roleService;

    @Autowired
    private AssignmentHelper _assignmentHelper;

    /**
     * Runs after each test. A session opened during one test would otherwise still sit in
     * SystemSessionContext when the next test starts. The hasValidSession check limits the
     * invalidate call to the case where there is a session.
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
     * Returns the published item definition version. Tests use its getId() as the item definition
     * version id, getDefinition() for link and assignee calls, and getParentDefinitionVersion() to
     * reach the workspace itself.
     */
    private ItemDefinitionVersion workspace()
    {
        return TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
    }

    /** The items' calls as the import makes them: in the import component's context (the admin has no roles here). */
    private static <T> T asImport(SessionContextExecutionCallback<T> callback)
    {
        // The callback's result is passed through unchanged, so ids computed in the import context
        // can be used outside it (see findsAssigneesByAPartOfTheirName).
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, callback);
    }

    @Test
    public void linksTwoItemsAndReadsTheLinks()
    {
        final ItemDefinitionVersion item = workspace();
        // The link type id is looked up once and reused for all three link attempts below.
        final long related = _linkTypeHelper.getID(LinkTypeNameEnum.RELATED_TICKETS);
        final long definitionId = item.getDefinition().getId();
        asImport(() -> {
            // Three items are added: links 0→1 and 0→2 are created, then a self link 0→0 is tried.
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner", "Monitor");
            // Each link gets its own transaction, so the refused self link cannot roll back the
            // two links already committed.
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, ids[0], ids[1], related);
                return null;
            });
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, ids[0], ids[2], related);
                return null;
            });
            try
            {
                TransactionCallbackUtils.executeInNewTransaction(() -> {
                    _dynamicItemService.createAndPersistDynamicItemLink(definitionId, definitionId, ids[0], ids[0], related);
                    return null;
                });
                // Reached only if the self link was accepted.
                fail("an item is not linked to itself");
            }
            catch (RuntimeException refused)
            {
                // The refusal can arrive wrapped, so the whole cause chain is searched for a
                // ValidationException rather than catching that type directly.
                assertTrue(ExceptionUtils.indexOfThrowable(refused, ValidationException.class) >= 0);
            }
            // Links are read from item 0's side with the related-tickets type. Two links go out of
            // it, so two linked items come back, and one of them must be titled Scanner.
            List<AggregateDynamicItem> linked = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _dynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(related, item.getId(), ids[0], ALL));
            assertEquals(2, linked.size());
            assertTrue(linked.stream().anyMatch(linkedItem -> "Scanner".equals(linkedItem.getDynamicFieldValue("title"))));
            return null;
        });
    }

    /**
     * The history shows the item's business events (here the link); no code of the product records field data changes
     * (nothing makes an AuditEntryDataChange), so the title's update is not among them.
     */
    @Test
    public void updatesAndDeletesItemsAndReadsTheHistory()
    {
        final ItemDefinitionVersion item = workspace();
        final long related = _linkTypeHelper.getID(LinkTypeNameEnum.RELATED_TICKETS);
        asImport(() -> {
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner", "Monitor");
            // The item is loaded with the COPY dependency filter and changed outside any
            // transaction. It is then written back by update in a transaction of its own.
            AggregateDynamicItem printer = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _dynamicItemService.getById(item.getId(), ids[0], DynamicItemDependencies.COPY.getFilter()));
            printer.setDynamicFieldValue("title", "Printer on floor 2");
            TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(item.getId(), printer, ALL));
            // The link 0→2 and the delete of item 1 share one transaction. The link is the single
            // event expected in item 0's history below.
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _dynamicItemService.createAndPersistDynamicItemLink(item.getDefinition().getId(), item.getDefinition().getId(), ids[0], ids[2], related);
                _dynamicItemService.delete(item.getId(), ids[1]);
                return null;
            });
            // Three items were added and one deleted, so countAll gives 2.
            assertEquals(2, (int) TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.countAll(item.getId())));
            // The new title must be read back from a fresh load in a new transaction, which shows
            // the update was committed.
            assertEquals("Printer on floor 2", TransactionCallbackUtils.executeInNewTransaction(
                    () -> _dynamicItemService.getById(item.getId(), ids[0], ALL).getDynamicFieldValue("title")));
            Map<DateTime, List<HistoryEvent>> history = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _historyService.getDynamicItemHistory(item.getId(), ids[0]));
            // History is a map from timestamp to events. Summing the list sizes counts every
            // event, however many share a timestamp; here the total is one.
            assertEquals(1, history.values().stream().mapToInt(List::size).sum());
            return null;
        });
    }

    @Test
    public void attachesAFileToAnItemAndReadsItBack()
    {
        final ItemDefinitionVersion item = workspace();
        // Temporary attachments are stored against the workspace's version id, not the item
        // definition version's id.
        final long workspaceVersionId = item.getParentDefinitionVersion().getId();
        asImport(() -> {
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner");
            byte[] content = "paper jam".getBytes(StandardCharsets.UTF_8);
            try
            {
                // This call runs outside a transaction wrapper, so the
                // ContainerAttachmentServiceException must come straight out, unwrapped, for the
                // catch below to see it. The name here is a single space.
                _attachmentService.persistAttachmentTemporarily(workspaceVersionId, new ByteArrayInputStream(content), " ", "txt", content.length);
                fail("a blank file name is refused");
            }
            catch (ContainerAttachmentServiceException expected)
            {
                // the file name is checked
            }
            // A valid upload of the same bytes returns an AttachmentInfo. Its URI is what binds
            // the stored file to item 0 in the next transaction.
            AttachmentInfo stored = TransactionCallbackUtils.executeInNewTransaction(() -> _attachmentService.persistAttachmentTemporarily(
                    workspaceVersionId, new ByteArrayInputStream(content), "jam", "txt", content.length));
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _attachmentService.persistAttachmentForDynamicItem(stored.getUri(), item, ids[0]);
                return null;
            });
            List<AttachmentInfo> attachments = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _attachmentService.retrieveAttachmentsForDynamicItem(item.getId(), ids[0]));
            // Exactly one attachment is found for item 0.
            assertEquals(1, attachments.size());
            // the item's history tells of it in the message its audit declares
            assertEquals(Arrays.asList("The attachment jam was added"), TransactionCallbackUtils.executeInNewTransaction(
                    () -> _historyService.getDynamicItemHistory(item.getId(), ids[0])).values().stream().flatMap(List::stream)
                    .map(HistoryEvent::getAction).collect(Collectors.toList()));
            // Item 1 was never given the file, so attachments stay per item.
            assertEquals(0, TransactionCallbackUtils.executeInNewTransaction(
                    () -> _attachmentService.retrieveAttachmentsForDynamicItem(item.getId(), ids[1])).size());
            // The file is fetched by the URI of the listed attachment, not the temporary one, so
            // the binding step is exercised.
            AttachmentData data = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _attachmentService.retrieveAttachment(attachments.get(0).getUri()));
            try
            {
                // The stream is read fully and decoded as UTF-8 to compare with the original text.
                assertEquals("paper jam", new String(IOUtils.toByteArray(data.getInputStream()), StandardCharsets.UTF_8));
            }
            catch (java.io.IOException e)
            {
                // IOException is rethrown as IllegalStateException, so the test fails with the
                // read error as its cause.
                throw new IllegalStateException(e);
            }
            return null;
        });
    }

    @Test
    public void tracksTimeOnAnItem()
    {
        final ItemDefinitionVersion item = workspace();
        asImport(() -> {
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner");
            // The item is loaded with the COPY filter. It carries the time entry into the update
            // below.
            AggregateDynamicItem printer = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _dynamicItemService.getById(item.getId(), ids[0], DynamicItemDependencies.COPY.getFilter()));
            // The entry has a fixed start and ends two hours later. It is a manual-duration entry
            // for the admin on item 0, with a duration of 120 set on the builder.
            DateTime start = new DateTime(2026, 12, 1, 9, 0);
            TimeEntry entry = new TimeEntry.Builder(TimeTrackingInputType.MANUAL_DURATION, _userManagementService.getUserByLogin("admin"), start, start.plusHours(2),
                    "replaced the drum", ids[0], item.getDefinition(), BigDecimal.TEN, "standard").duration(120L).build();
            // the updater clears the lists it has persisted, so they are modifiable as the UI's
            printer.setTimeTrackingInfo(new TimeTrackingInfo(new ArrayList<Long>(), new ArrayList<>(Collections.singletonList(entry))));
            // The entry is persisted only through the item update. The time-tracking service is
            // used just to read it back.
            TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(item.getId(), printer, ALL));
            List<TimeEntry> entries = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _timeTrackingService.findEntriesByItemIdAndDefinitionVersionId(ids[0], item.getId()));
            // One entry comes back, and its comment shows it is the one built above.
            assertEquals(1, entries.size());
            assertEquals("replaced the drum", entries.get(0).getComments());
            // Item 1 was not updated, so it has no entries.
            assertEquals(0, TransactionCallbackUtils.executeInNewTransaction(
                    () -> _timeTrackingService.findEntriesByItemIdAndDefinitionVersionId(ids[1], item.getId())).size());
            return null;
        });
    }

    @Test
    public void searchesItemsWithTheBusinessPermissions()
    {
        final ItemDefinitionVersion item = workspace();
        asImport(() -> {
            TicketWorkspace.addItems(_dynamicItemService, item, "Printer jam", "Printer toner", "Scanner");
            // Searches the one item definition for titles containing Printer, with 10, true and
            // null as the remaining arguments. Two of the three titles contain Printer, so the
            // total is 2.
            SearchResult result = TransactionCallbackUtils.executeInNewTransaction(() -> _searchService.executeByItems(
                    Collections.singleton(item.getId()), "Printer", ConstraintType.CONTAINS, 10, true, null));
            assertEquals(2, result.getTotal());
            // an id that is not an item definition (the workspace's) is left out: nothing to search
            assertEquals(0, TransactionCallbackUtils.executeInNewTransaction(() -> _searchService.executeByItems(
                    Collections.singleton(item.getParentDefinitionVersion().getId()), "Printer", ConstraintType.CONTAINS, 10, true, null))
                    .getTotal());
            return null;
        });
    }

    /** A not-equals search for a value with a wildcard leaves out the items that match it. */
    @Test
    public void searchesItemsNotEqualToAWildcardValue()
    {
        final ItemDefinitionVersion item = workspace();
        asImport(() -> {
            TicketWorkspace.addItems(_dynamicItemService, item, "Printer jam", "Printer toner", "Scanner");
            // The trailing asterisk acts as a wildcard. Both Printer titles match it and are
            // excluded by NOT_EQUALS, which leaves only Scanner, a total of 1.
            assertEquals(1, TransactionCallbackUtils.executeInNewTransaction(() -> _searchService.executeByItems(
                    Collections.singleton(item.getId()), "Printer*", ConstraintType.NOT_EQUALS, 10, true, null)).getTotal());
            return null;
        });
    }

    /** A search of items without the global-search flag runs the same search: global is the only kind there is. */
    @Test
    public void searchesItemsWithoutTheGlobalSearchFlag()
    {
        final ItemDefinitionVersion item = workspace();
        asImport(() -> {
            TicketWorkspace.addItems(_dynamicItemService, item, "Printer jam", "Scanner");
            // Only Printer jam of the two titles contains Printer. The false flag still gives a
            // total of 1.
            assertEquals(1, TransactionCallbackUtils.executeInNewTransaction(() -> _searchService.executeByItems(
                    Collections.singleton(item.getId()), "Printer", ConstraintType.CONTAINS, 10, false, null)).getTotal());
            return null;
        });
    }

    /** The result on the built-in fields gives each row its container's subtype by name. */
    @Test
    public void fillsTheResultOnTheBuiltinFields()
    {
        final ItemDefinitionVersion item = workspace();
        asImport(() -> {
            TicketWorkspace.addItems(_dynamicItemService, item, "Printer jam", "Scanner");
            // GlobalQueryBuilder builds the query for the one item version, executeRaw runs it,
            // and the raw result then gets its built-in fields filled for the same version.
            SearchResult result = TransactionCallbackUtils.executeInNewTransaction(() -> _searchResultBuilder.fillResultWithBuiltinFields(
                    _searchService.executeRaw(_globalQueryBuilder.build(Collections.singleton(item), "Printer", ConstraintType.CONTAINS, 10, null)),
                    Collections.singleton(item)));
            // Of Printer jam and Scanner, only one row matches Printer.
            assertEquals(1, result.getRowsData().size());
            // Column 1 of the row carries the subtype name, WORKSPACE here.
            assertEquals("WORKSPACE", result.getRowsData().get(0).getRowValues().get(1));
            return null;
        });
    }

    @Test
    public void assignsAUserAndATeam()
    {
        // An extra assignment field is set to accept teams and at most two assignees. It is
        // configured before publish so the published version has those settings.
        FieldDefinitionVersion assignees = TicketWorkspace.field("assignees", FieldType.ASSIGNMENTFIELD);
        assignees.updateValue(FieldConfigurationSettings.ALLOW_TEAM_ASSIGNMENT, true);
        assignees.updateValue(FieldConfigurationSettings.AMOUNT_OF_ASSIGNEE, 2);
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService,
                assignees);
        // The field definition id is taken from the published version, from the first field of
        // type ASSIGNMENTFIELD.
        final long fieldId = item.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD).iterator().next().getDefinition().getId();
        final long definitionId = item.getDefinition().getId();
        // The admin's id is fetched before entering the import context. It is used both as a team
        // member and as a direct assignee.
        final long adminId = _userManagementService.getUserByLogin("admin").getId();
        asImport(() -> {
            // Two teams are created, each with the admin as a member. team() appends nanoTime to
            // the prefixes, so repeated runs do not clash on the name.
            final long teamId = team(item, adminId, "Desk ");
            final long otherTeamId = team(item, adminId, "Field ");
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner");
            // the second item gets three assignees where the field allows two
            assertEquals(Arrays.asList(2, null), Arrays.asList(assign(item, ids[0], fieldId, new Assignment(adminId, null), new Assignment(null, teamId)),
                    assign(item, ids[1], fieldId, new Assignment(adminId, null), new Assignment(null, teamId), new Assignment(null, otherTeamId))));
            // Item 0 holds two assignees under a limit of two: the admin as a user and the first
            // team.
            List<Assignment> stored = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _dynamicItemService.findAssigneesByItemAndField(definitionId, ids[0], fieldId));
            assertTrue(stored.stream().anyMatch(assignment -> Long.valueOf(adminId).equals(assignment.getApplicationUserId())));
            assertTrue(stored.stream().anyMatch(assignment -> Long.valueOf(teamId).equals(assignment.getTeamId())));
            // Item 1's update was refused, so nothing was stored for it.
            assertEquals(0, TransactionCallbackUtils.executeInNewTransaction(
                    () -> _dynamicItemService.findAssigneesByItemAndField(definitionId, ids[1], fieldId)).size());
            return null;
        });
    }

    /** The assignee type-ahead: a part of a name finds the workspace's agent, his team, and him as its member. */
    @Test
    public void findsAssigneesByAPartOfTheirName()
    {
        final ItemDefinitionVersion item = workspace();
        final long workspaceId = item.getParentDefinitionVersion().getDefinition().getId();
        // A base-36 nanoTime stamp makes the login, the user name and the team name unique per
        // run. It is also the search text that finds all three entries.
        final String stamp = Long.toString(System.nanoTime(), 36);
        final long agentId = TicketWorkspace.agent(_userManagementService, _roleService, workspaceId, "agent" + stamp, "ann " + stamp).getId();
        // The team has the agent as its only member. Team creation and the name lookup run in the
        // import context and return their values out of it.
        final long teamId = asImport(() -> team(item, agentId, "desk " + stamp));
        final String team = asImport(() -> _teamService.getTeamById(teamId).getName());
        // Searches for agents or teams of the workspace by the stamp.
        List<AssignmentEntry> found = asImport(() -> _assignmentHelper.getUsersOrTeamsBySearchValue(Collections.singleton(workspaceId), stamp,
                UserType.AGENT));
        // team() adds a nanoTime suffix, so only the prefix is known in advance.
        assertTrue(team.startsWith("desk " + stamp));
        // Each entry is flattened to "userId teamId userName teamName". Per the expected list, -1
        // marks a missing id and a missing name shows as empty, which gives the double space. The
        // order is fixed: the agent alone, the team alone, then the agent as the team's member.
        assertEquals(Arrays.asList(agentId + " -1 ann " + stamp + " ", "-1 " + teamId + "  " + team, agentId + " " + teamId + " ann " + stamp + " " + team),
                found.stream().map(entry -> entry.getUserId() + " " + entry.getTeamId() + " " + entry.getUserName() + " " + entry.getTeamName())
                        .collect(Collectors.toList()));
    }

    /** The assignee grid filtered by the start of a name finds the workspace's agent of that name. */
    @Test
    public void filtersTheAssigneeGridByTheStartOfAName()
    {
        // Only the workspace definition id is needed here, for the agent's workspace and the grid
        // query.
        final long workspaceId = workspace().getParentDefinitionVersion().getDefinition().getId();
        final String stamp = Long.toString(System.nanoTime(), 36);
        final long agentId = TicketWorkspace.agent(_userManagementService, _roleService, workspaceId, "grid" + stamp, "ann " + stamp).getId();
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        // The single filter matches plainName with LIKE against the agent's full name. It is
        // placed in a modifiable ArrayList.
        criteria.setQueryFilterParameters(new ArrayList<>(Collections.singletonList(new QueryFilterParameter("plainName", "ann " + stamp, SimpleOperator.LIKE))));
        // Called with a null team and false as the further arguments. The result is mapped to user
        // ids, and only the new agent's id may come back.
        assertEquals(Collections.singletonList(agentId), asImport(() -> _assignmentHelper.getUsersByTeamPerPage(Collections.singleton(workspaceId), null, false,
                criteria, UserType.AGENT)).stream().map(AssignmentUserDto::getUserId).collect(Collectors.toList()));
    }

    /**
     * Creates a team with one member in the item's workspace, in a new transaction, and returns
     * its id. The nanoTime suffix keeps the names distinct across calls in the same test.
     */
    private long team(ItemDefinitionVersion item, long memberId, String name)
    {
        Team team = new Team();
        team.setName(name + System.nanoTime());
        return TransactionCallbackUtils.executeInNewTransaction(() -> _teamService.addTeam(team, Collections.singletonList(memberId),
                item.getParentDefinitionVersion().getDefinition().getId()).getId());
    }

    /** Assigns through an item update; returns the number stored, or null when the field's limit refuses them. */
    private Integer assign(ItemDefinitionVersion item, long id, long fieldId, Assignment... assignments)
    {
        // The item is loaded with the COPY filter. Its assignments map is then replaced by one
        // holding only this field's list.
        AggregateDynamicItem dynamicItem = TransactionCallbackUtils.executeInNewTransaction(
                () -> _dynamicItemService.getById(item.getId(), id, DynamicItemDependencies.COPY.getFilter()));
        dynamicItem.setAssignmentsMap(Collections.singletonMap(fieldId, Arrays.asList(assignments)));
        try
        {
            // The update runs in its own transaction. A limit breach surfaces as a
            // RuntimeException with an AssignmentException somewhere in its cause chain; the
            // caller sees null and no assertion failure.
            TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(item.getId(), dynamicItem, ALL));
        }
        catch (RuntimeException refused)
        {
            assertTrue(ExceptionUtils.indexOfThrowable(refused, AssignmentException.class) >= 0);
            return null;
        }
        // The stored assignees are counted outside a new transaction, in the caller's context. For
        // example, the admin and one team under a limit of two gives 2.
        return _dynamicItemService.findAssigneesByItemAndField(item.getDefinition().getId(), id, fieldId).size();
    }
}
