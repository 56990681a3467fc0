/*
 * Spring integration tests against the full server context exercise workspace design the way the
 * designer calls it. Each test builds its own workspace through TicketWorkspace or a template and
 * drives the container-definition, revert-draft, dynamic-item, template and business-process
 * services, mostly with each service call in its own new transaction. Names carry nano-clock
 * stamps so repeated runs in a shared database do not collide. Several cases expect a licensed
 * operation to be refused and look for LicensingServiceException in the thrown cause chain. A test
 * that opens the administrator session leaves it open, and endSession closes whatever session
 * remains after each test.
 */
package com.lorlarix.footprints.business.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.businessprocess.BusinessProcessContainerCreationInfo;
import com.lorlarix.footprints.business.businessprocess.BusinessProcessCreationInfo;
import com.lorlarix.footprints.business.businessprocess.DefaultBusinessProcessService;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.TemplateHelper;
import com.lorlarix.footprints.core.domain.business.BusinessProcess;
import com.lorlarix.footprints.core.domain.business.BusinessProcessTemplate;
import com.lorlarix.footprints.infrastructure.utility.common.SystemInstanceInfo;
import com.lorlarix.footprints.business.container.definition.DefaultContainerRevertDraftService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.licensing.LicensingServiceException;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

/**
 * Workspace design from the server's context, as the administrator's designer calls it: fields of each kind, link
 * types, publishing, reverting a draft, templates.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class WorkspaceDesignTest
{
    /**
     * A filter built with no options, passed to every dynamic-item read and update below.
     */
    private static final DependencyFilter ALL = new DependencyFilter.Builder().build();

    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DefaultContainerRevertDraftService _revertDraftService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private TemplateHelper _templateHelper;

    @Autowired
    private DefaultBusinessProcessService _businessProcessService;

    @Autowired
    private UserManagementRoleService _roleService;

    @After
    public void endSession()
    {
        // Invalidates only when a valid session remains, since TicketWorkspace.publish may already
        // have ended its own; the next test then starts without the administrator session.
        if (SystemSessionContext.hasValidSession())
        {
            SystemSessionContext.invalidateSession();
        }
    }

    /**
     * Publishes a ticket with one field of each of five kinds beyond number and title; the journal
     * text area is made a journaling field and the assignment field allows team assignment.
     */
    private ItemDefinitionVersion designedWorkspace()
    {
        FieldDefinitionVersion journal = TicketWorkspace.field("journal", FieldType.TEXTAREA);
        journal.updateValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, true);
        FieldDefinitionVersion assignees = TicketWorkspace.field("assignees", FieldType.ASSIGNMENTFIELD);
        assignees.updateValue(FieldConfigurationSettings.ALLOW_TEAM_ASSIGNMENT, true);
        return TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService,
                TicketWorkspace.field("dueDate", FieldType.DATEFIELD), TicketWorkspace.choiceField("priority", FieldType.COMBO, "High", "Low"),
                TicketWorkspace.choiceField("platforms", FieldType.MULTISELECT, "Windows", "Linux"), assignees, journal);
    }

    private ContainerDefinitionVersion draftOf(ItemDefinitionVersion item)
    {
        // Looks the draft up by the workspace's definition id, reached through the item's parent;
        // the last test expects null here once the draft is deleted.
        return TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
                item.getParentDefinitionVersion().getDefinition().getId(), ContainerDefinitionVersion.class, DefinitionVersionStatus.DRAFT));
    }

    /** Adds an item type "Incident" to the draft. */
    private void addIncident(long draftId)
    {
        // The Incident gets only a TICKET subtype and an external name here, with no internal name
        // or GUIDs as TicketWorkspace sets them; addItemToContainer receives it as it is.
        ItemDefinitionVersion incident = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
        incident.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
        incident.setExternalName("Incident");
        TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.addItemToContainer(incident, draftId, false));
    }

    @Test
    public void designsAndPublishesAWorkspaceWithEachKindOfField()
    {
        final ItemDefinitionVersion item = designedWorkspace();
        // For each type in this order, the first field of that type is looked up; since field()
        // makes the external name equal to the given name, the expected list is
        // designedWorkspace's names reordered to match the type list.
        assertEquals(Arrays.asList("priority", "platforms", "dueDate", "assignees", "journal"),
                Arrays.asList(FieldType.COMBO, FieldType.MULTISELECT, FieldType.DATEFIELD, FieldType.ASSIGNMENTFIELD, FieldType.TEXTAREA).stream()
                        .map(type -> item.findFieldsByFieldType(type).iterator().next().getExternalName()).collect(Collectors.toList()));
        // Items are added and updated inside the IMPORT component context; the callback returns
        // null because it must return a value.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            // ids[0] belongs to "Printer" and ids[1] to "Scanner", following the order of the
            // titles.
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Scanner");
            AggregateDynamicItem printer = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.getById(item.getId(), ids[0], ALL));
            printer.setDynamicFieldValue("priority", "High");
            printer.setDynamicFieldValue("dueDate", new LocalDate(2026, 12, 24));
            TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(item.getId(), printer, ALL));
            // Reading again in a new transaction checks the stored values rather than the object
            // just modified.
            AggregateDynamicItem stored = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.getById(item.getId(), ids[0], ALL));
            assertEquals("High", stored.getDynamicFieldValue("priority"));
            // Only the start of the date's string form is compared, so any time part after it does
            // not matter.
            assertTrue(String.valueOf(stored.getDynamicFieldValue("dueDate")).startsWith("2026-12-24"));
            return null;
        });

        // a link type between the workspace's tickets: the designer's relationships are entitled by the licence, and there is none
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // After publish a draft remains, and its ticket has its own id; the relationship links
        // that draft ticket to itself, since it is the only item type.
        final ContainerDefinitionVersion draft = draftOf(item);
        final long draftTicketId = draft.findItemDefinitionVersions().iterator().next().getId();
        final long related = _linkTypeHelper.getID(LinkTypeNameEnum.RELATED_TICKETS);
        try
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.createRelationship(related, draftTicketId, draftTicketId, null));
            fail("not entitled");
        }
        catch (RuntimeException refused)
        {
            // indexOfThrowable matches the exact class anywhere in the cause chain, so a subclass
            // of LicensingServiceException would not count.
            assertTrue(ExceptionUtils.indexOfThrowable(refused, LicensingServiceException.class) >= 0);
        }

        // a second workspace does not take the name of the first
        try
        {
            // The draft's own external name is checked against a different GUID, so the name
            // counts as taken by another workspace and DUPLICATE_CONTAINER_EXTERNAL_NAME is
            // expected.
            _containerDefinitionService.validateContainerNameIsUnique(draft.getExternalName(), "another guid");
            fail("the name is taken");
        }
        catch (ContainerServiceException expected)
        {
            assertEquals(ContainerServiceErrorCode.DUPLICATE_CONTAINER_EXTERNAL_NAME, expected.getErrorCode());
        }
    }

    @Test
    public void revertsADraftToTheLastPublishedSnapshot() throws Exception
    {
        final ItemDefinitionVersion item = designedWorkspace();
        // The revert is keyed by the workspace's definition id, not by a version id.
        long containerId = item.getParentDefinitionVersion().getDefinition().getId();
        // the draft gains an item type after the publish, and loses it again on the revert
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        final long draftId = draftOf(item).getId();
        addIncident(draftId);
        // Two item types: the published Ticket and the Incident just added.
        assertEquals(2, draftOf(item).findItemDefinitionVersions().size());

        // String.valueOf turns a missing status into the text "null", so the assertion fails with
        // a message instead of throwing.
        Map<String, Object> result = _revertDraftService.revertDraft(containerId, null);
        assertEquals("SUCCESS", String.valueOf(result.get("pSnapshotReturnStatus")));
        ContainerDefinitionVersion reverted = draftOf(item);
        // The revert keeps the same draft id while restoring its content.
        assertEquals(draftId, reverted.getId().longValue());
        assertEquals(Arrays.asList("Ticket"), reverted.findItemDefinitionVersions().stream().map(ItemDefinitionVersion::getExternalName)
                .collect(Collectors.toList()));
    }

    /** An item type leaves the draft, which is published without it; a workspace whose role has a user is deleted. */
    @Test
    public void deletesAnItemTypeAndAWorkspaceWithUsers()
    {
        // No extra fields are needed, so only number and title exist on the ticket.
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        final long workspaceId = item.getParentDefinitionVersion().getDefinition().getId();
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        final long draftId = draftOf(item).getId();
        addIncident(draftId);
        // The draft now has two item types, so the Ticket is picked by external name.
        final long draftTicketId = draftOf(item).findItemDefinitionVersions().stream().filter(found -> "Ticket".equals(found.getExternalName()))
                .findFirst().get().getId();
        TransactionCallbackUtils.executeInNewTransaction(() -> {
            _containerDefinitionService.deleteItemDefinitionVersion(draftTicketId);
            return null;
        });
        // Publishing the draft after the delete leaves only the Incident.
        assertEquals(Arrays.asList("Incident"), TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.publish(draftId, false))
                .findItemDefinitionVersions().stream().map(ItemDefinitionVersion::getExternalName).collect(Collectors.toList()));

        // The login is suffixed with the draft id so it differs between runs; the user joins the
        // workspace in its first agent role.
        ApplicationUser agent = TicketWorkspace.agent(_userManagementService, _roleService, workspaceId, "agent" + draftId, "Agent");
        // The new agent belongs to exactly this workspace.
        assertEquals(Arrays.asList(workspaceId), _userManagementService.findUserContainers(agent.getId()));
        TransactionCallbackUtils.executeInNewTransaction(() -> {
            // Deleting through the draft id removes the workspace's draft and, as the next lines
            // check, the user's membership too.
            _containerDefinitionService.delete(draftId);
            return null;
        });
        assertEquals(null, TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
                workspaceId, ContainerDefinitionVersion.class, DefinitionVersionStatus.DRAFT)));
        assertEquals(Collections.emptyList(), _userManagementService.findUserContainers(agent.getId()));
    }

    /**
     * A workspace made from the system template and an item type added from the default ticket template, a CMDB made from
     * its system template; the export of a workspace as a template is licensed. (Copying a workspace exports it through
     * its template too, with the saved searches of its items: it ran green on its own, but a saved search of another test
     * on an item with no workspace breaks that export in a shared database.)
     */
    @Test
    public void makesWorkspacesFromTemplates()
    {
        // The administrator session stays open for the whole test; endSession closes it.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        final ContainerCreationLInfo info = new ContainerCreationLInfo();
        info.setContainerType("WORKSPACE");
        // The stamp keeps the name unique, since container names must not repeat.
        info.setExternalName("From template " + System.nanoTime());
        info.setProhibitedFileExtensions(Arrays.asList("exe"));
        // The workspace is created from its system template and published; the draft that
        // publishing leaves behind is read next.
        ContainerDefinitionVersion created = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.createFromTemplateAndPublish(info));
        final ContainerDefinitionVersion draft = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
                created.getDefinition().getId(), ContainerDefinitionVersion.class, DefinitionVersionStatus.DRAFT));
        addIncident(draft.getId());
        ContainerDefinitionVersion published = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.publish(draft.getId(), false));
        // Names are sorted so the assertion does not depend on the order the item types come back
        // in.
        assertEquals(Arrays.asList("Incident", "Ticket"), published.findItemDefinitionVersions().stream().map(ItemDefinitionVersion::getExternalName).sorted()
                .collect(Collectors.toList()));
        // Each item type, from template or added later, has exactly one text field.
        assertTrue(published.findItemDefinitionVersions().stream().allMatch(item -> item.findFieldsByFieldType(FieldType.TEXTFIELD).size() == 1));
        // the template with the workspace's export guids (as its licensed export writes them) applied to the draft: its
        // Ticket merges into the draft's, and the Incident, which it does not have, leaves the draft
        ItemDefinitionVersion ticket = published.findItemDefinitionVersions().stream().filter(item -> "Ticket".equals(item.getExternalName())).findFirst().get();
        // The default workspace template's XML gets templateExportGuid attributes inserted before
        // definitionType on its CONTAINER and ITEM definition elements, using the created
        // workspace's and Ticket's GUIDs; String.replace changes every match.
        String template = TransactionCallbackUtils.executeInNewTransaction(() -> _templateHelper.findDefaultContainerTemplate(
                _containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE")).getContent())
                .replace("<definition definitionType=\"CONTAINER\"", "<definition templateExportGuid=\"" + created.getDefinition().getTemplateExportGuid()
                        + "\" definitionType=\"CONTAINER\"")
                .replace("<definition definitionType=\"ITEM\"", "<definition templateExportGuid=\"" + ticket.getDefinition().getTemplateExportGuid()
                        + "\" definitionType=\"ITEM\"");
        // The ticket's parent is the published version, so this yields the draft left after that
        // publish.
        final long nextDraftId = draftOf(ticket).getId();
        TransactionCallbackUtils.executeInNewTransaction(() -> {
            _containerDefinitionService.applyTemplateToExistingContainer(_containerDefinitionService.newContainerTemplateFromXml(template), nextDraftId);
            return null;
        });
        // Once the template is applied and the draft published, only Ticket remains.
        assertEquals(Arrays.asList("Ticket"), TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.publish(nextDraftId, false))
                .findItemDefinitionVersions().stream().map(ItemDefinitionVersion::getExternalName).collect(Collectors.toList()));
        // a CMDB from its default template: one configuration item
        info.setContainerType("CMDB");
        info.setExternalName("CMDB " + System.nanoTime());
        ContainerDefinitionVersion cmdb = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.createFromTemplateAndPublish(info));
        // Compares the subtype names of the CMDB container and of its first item definition.
        assertEquals(Arrays.asList("CMDB", "CI"), Arrays.asList(cmdb.getDefinition().getDefinitionSubtype().getName(), cmdb
                .findItemDefinitionVersions().iterator().next().getDefinition().getDefinitionSubtype().getName()));

        try
        {
            // Building a template from the active version is the licensed export step.
            TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.buildContainerTemplate(created.getDefinition().getId(),
                    DefinitionVersionStatus.ACTIVE));
            fail("not entitled");
        }
        catch (RuntimeException refused)
        {
            assertTrue(ExceptionUtils.indexOfThrowable(refused, LicensingServiceException.class) >= 0);
        }
    }

    /**
     * A business-process template imported from the installation's template folder (here: the system workspace template
     * as a process of one workspace); making a business process from it is licensed.
     */
    @Test
    public void importsABusinessProcessTemplate() throws Exception
    {
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        final String stamp = Long.toString(System.nanoTime(), 36);
        // The system workspace template is read as XML text to serve as the process template's
        // body.
        String workspace = TransactionCallbackUtils.executeInNewTransaction(
                () -> _templateHelper.findDefaultContainerTemplate(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE")).getContent());
        // Rewrites the container type to a business process with a stamped internal name, and
        // renames the template and its container value; every occurrence of each pattern is
        // replaced.
        String process = workspace.replace("type=\"CONTAINER\"", "type=\"BUSINESS_PROCESS\" internalName=\"p" + stamp + "\"")
                .replace("name=\"Workspace\"", "name=\"Process " + stamp + "\"").replace(">Workspace</value>", ">Desk " + stamp + "</value>");
        // The template is written under the installation folder, and mkdirs creates the folder
        // when missing.
        File folder = new File(SystemInstanceInfo.getInstallationFolderPath(), "cust_BPT_template");
        File file = new File(folder, stamp + ".xml");
        folder.mkdirs();
        Files.write(file.toPath(), process.getBytes(StandardCharsets.UTF_8));
        try
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _businessProcessService.importBusinessProcess();
                return null;
            });
        }
        finally
        {
            // The file is removed even when the import fails, so later imports do not pick it up.
            file.delete();
        }
        // The imported template is found among all templates by its stamped name; get() throws if
        // the import did not store it.
        BusinessProcessTemplate template = TransactionCallbackUtils.executeInNewTransaction(() -> _businessProcessService.findAllBusinessProcessTemplates())
                .stream().filter(found -> ("Process " + stamp).equals(found.getName())).findFirst().get();

        // The first container extracted carries the renamed external name from the rewritten XML.
        assertEquals("Desk " + stamp, _businessProcessService.extractContainersFromTemplate(template).get(0).getExternalName());

        // making the process from it is entitled by the licence, and there is none
        BusinessProcessContainerCreationInfo container = new BusinessProcessContainerCreationInfo();
        // Maps the template's container name to the name the new process's workspace would get.
        container.setOriginalName("Desk " + stamp);
        container.setNewName("Service desk " + stamp);
        BusinessProcessCreationInfo info = new BusinessProcessCreationInfo();
        info.setName("Service " + stamp);
        info.setBusinessProcessTemplateId(template.getId());
        info.setContainers(Arrays.asList(container));
        try
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> _businessProcessService.createBusinessProcess(info, null));
            fail("not entitled");
        }
        catch (RuntimeException refused)
        {
            assertTrue(ExceptionUtils.indexOfThrowable(refused, LicensingServiceException.class) >= 0);
        }
    }

    /**
     * A business process stored as its creation stores it (making one is licensed), over a published workspace: counted,
     * listed in full and light, read, and deleted with the draft of its workspace; deleting it again answers false.
     */
    @Test
    public void countsListsReadsAndDeletesABusinessProcess()
    {
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        // The count is taken first, so later checks are relative to whatever other tests left in
        // the shared database.
        int count = _businessProcessService.countBusinessProcess();
        final BusinessProcess process = new BusinessProcess("Process " + System.nanoTime());
        process.setDescription("Service desk");
        process.getContainers().add(item.getParentDefinitionVersion().getDefinition());
        // Stores the process as its creation would, returning the saved entity's id.
        final long id = TransactionCallbackUtils.executeInNewTransaction(() -> _businessProcessService.updateBusinessProcess(process).getId());

        assertEquals(count + 1, _businessProcessService.countBusinessProcess());
        // Asks for the first count + 1 processes; contains relies on BusinessProcess equality with
        // the stored entry.
        assertTrue(_businessProcessService.findBusinessProcess(0, count + 1).contains(process));
        assertTrue(_businessProcessService.findAllBusinessProcessesLight().stream().anyMatch(light -> light.getId() == id
                && process.getName().equals(light.getName())));
        BusinessProcess stored = TransactionCallbackUtils.executeInNewTransaction(() -> _businessProcessService.getBusinessProcess(id));
        assertEquals("Service desk", stored.getDescription());
        assertEquals(item.getParentDefinitionVersion().getDefinition().getId(), stored.getContainers().get(0).getId());

        // The deletes below run under the administrator session.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // The first delete answers true and the second false, because the process is already gone.
        assertTrue(TransactionCallbackUtils.executeInNewTransaction(() -> _businessProcessService.deleteBusinessProcess(id)));
        assertEquals(count, _businessProcessService.countBusinessProcess());
        assertFalse(TransactionCallbackUtils.executeInNewTransaction(() -> _businessProcessService.deleteBusinessProcess(id)));
        // Deleting the process also removed its workspace's draft.
        assertEquals(null, draftOf(item));
    }
}
