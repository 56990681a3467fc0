/*
 * Runs CSV imports of configuration items through DefaultImportingService and checks the results
 * stored in the database. Each test publishes new CI workspaces, plus a CONTACT workspace where
 * needed, with audit fields. It builds an import operation, schedules it as the administrator and
 * waits for the stored import to end. The outcome string joins the final import status with what
 * ImportRun reads from the execution records and error records. The mappings name each CI field by
 * its definition guid, which byGuid writes into the source field name, and stored values are read
 * back by title in a new transaction.
 */
package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * Configuration items imported from a CSV file (as the asset server's CMDB export gives them), keyed by a source column,
 * with the values of their columns, and relationships between them; each import scheduled by the administrator to run
 * at once.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class CiImportsTest
{
    @Autowired
    private DefaultImportingService _importingService;
    @Autowired
    private DefaultContainerDefinitionService _definitionService;
    @Autowired
    private ContainerDynamicItemService _itemService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;

    /**
     * run and two of the tests open an admin session without closing it, so the session is ended
     * here after every test.
     */
    @After
    public void endSession()
    {
        if (SystemSessionContext.hasValidSession())
        {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void importsCisKeyedByTheirName() throws Exception
    {
        // Publishes a CI workspace with a numeric cost field besides the audit fields; the second
        // argument to publish is null here.
        ItemDefinitionVersion ci = TicketWorkspace.publish("CI", null, _definitionService, _systemSessionService, _userManagementService,
                ImportRun.withAuditFields(TicketWorkspace.field("cost", FieldType.NUMBERFIELD)));
        ImportCIOperation operation = new ImportCIOperation();
        operation.setItemDefinition(ci.getDefinition());
        // Column 0, the title, is the only unique key, so rows with the same title refer to the
        // same CI.
        operation.setUniqueKeys(new String[] { "0" });
        operation.setUpdateStatusForExistingCis(false);

        // The name given twice: only its last row is written, the first one counts as updated by it.
        assertEquals("COMPLETED 2/1/0", run(ci, operation, "title,cost", "Server 1,10", "Server 2,20", "Server 1,30"));
        // Server 1 holds the cost of its last row, 30, not the 10 of its first row.
        assertEquals(30L, valueOf(ci, "Server 1"));
        // Server 2 appears once and keeps its own cost.
        assertEquals(20L, valueOf(ci, "Server 2"));
    }

    @Test
    public void linksAStoredCiGivenTwiceToItsContact() throws Exception
    {
        ItemDefinitionVersion contact = TicketWorkspace.publish("CONTACT", "title", _definitionService, _systemSessionService,
                _userManagementService, ImportRun.withAuditFields());
        ItemDefinitionVersion ci = TicketWorkspace.publish("CI", null, _definitionService, _systemSessionService, _userManagementService,
                ImportRun.withAuditFields(TicketWorkspace.field("cost", FieldType.NUMBERFIELD)));
        // The contact and the CI are stored beforehand as the administrator, and that session ends
        // before run opens its own.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        TicketWorkspace.addItems(_itemService, contact, "Ann");
        TicketWorkspace.addItems(_itemService, ci, "Server 1");
        SystemSessionContext.invalidateSession();
        ImportCIOperation operation = new ImportCIOperation();
        operation.setItemDefinition(ci.getDefinition());
        operation.setUniqueKeys(new String[] { "0" });
        operation.setUpdateStatusForExistingCis(false);
        // Contacts are matched through the contact's title field, read from column 2 of each row.
        operation.setAddressBookMappingFieldGuid(contact.findFieldByInternalName("title").getDefinitionGuid());
        operation.setAddressBookMappingColumnKey("2");

        // The stored CI given twice, each row linking it to the contact: only its last row is written.
        assertEquals("COMPLETED 0/1/0", run(ci, operation, "title,cost,contact", "Server 1,10,Ann", "Server 1,30,Ann"));
        // The stored CI now holds 30, from the second row.
        assertEquals(30L, valueOf(ci, "Server 1"));
    }

    @Test
    public void importsRelationshipsBetweenCis() throws Exception
    {
        ItemDefinitionVersion ci = TicketWorkspace.publish("CI", null, _definitionService, _systemSessionService, _userManagementService,
                ImportRun.withAuditFields());
        // Both CIs have to exist before the relationships are imported, and this session stays
        // open while the import is scheduled.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        TicketWorkspace.addItems(_itemService, ci, "Server 1", "Server 2");
        ImportCIRelationshipsOperation operation = new ImportCIRelationshipsOperation();
        // A relationship import names the container definition rather than the item definition.
        operation.setContainerDefinitionId(ci.getContainerDefinitionVersion().getDefinition().getId());
        operation.setDefaultRelationship(10016L);

        // A relationship to a CI that is not there is refused on its line.
        long importId = _importingService.scheduleImport(ImportRun.fromCsv(operation, ImportRun.csv("from,to", "Server 1,Server 2", "Server 2,Server 9")),
                null, byGuid(ci, "title", "0"), byGuid(ci, "title", "1")).getImportId();
        assertEquals("COMPLETED_WITH_ERRORS 1/0/1 3:" + ImportingServiceErrorCode.SEARCH_RETURNS_EMPTY.getCode(),
                ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus() + " "
                        + ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId));
    }

    /** The mapping of the CI's fields to the columns, each field named by its definition guid as the CI processor reads it. */
    private static ExternalMappingDefinitionVersion byGuid(ItemDefinitionVersion ci, String... fieldsAndColumns)
    {
        // Starts from the mapping that ImportRun builds for the given field and column pairs.
        ExternalMappingDefinitionVersion mapping = ImportRun.mapping(ci, fieldsAndColumns);
        for (ExternalMappingFieldDefinitionVersion field : mapping.getExternalMappingFieldDefinitionVersions())
        {
            // Replaces each source field name with that field's definition guid.
            field.setSourceFieldName(field.getSourceFieldGuid());
        }
        return mapping;
    }

    /** The cost of the only CI of the title. */
    private Object valueOf(ItemDefinitionVersion ci, String title)
    {
        // Looks up the item by title in a new transaction. Exactly one item must match, so a
        // duplicate made by the import fails here.
        List<AggregateDynamicItem> items = TransactionCallbackUtils.executeInNewTransaction(
                () -> _itemService.getByField(ci.getId(), "title", title, new DependencyFilter.Builder().build()));
        assertEquals(1, items.size());
        // Returns the raw stored value, which the callers compare with a Long.
        return items.get(0).getDynamicFieldValue("cost");
    }

    /** Runs the import of the CSV lines (title and cost) as the administrator; its status and outcome, in its session. */
    private String run(ItemDefinitionVersion item, ImportItemOperation operation, String... lines) throws Exception
    {
        // The import is scheduled under the administrator's session, which is left open for the
        // caller until endSession closes it.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // Maps the title to column 0 and the cost to column 1. The two trailing nulls are the
        // arguments that importsRelationshipsBetweenCis fills with its from and to mappings.
        long importId = _importingService.scheduleImport(ImportRun.fromCsv(operation, ImportRun.csv(lines)),
                byGuid(item, "title", "0", "cost", "1"), null, null).getImportId();
        // Blocks until the import ends, then joins its status and outcome with a space, giving,
        // for example, "COMPLETED 2/1/0" in the first test.
        return ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus() + " " + ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId);
    }
}
