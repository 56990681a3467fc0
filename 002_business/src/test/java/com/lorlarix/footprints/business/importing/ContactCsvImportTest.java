/*
 * Integration tests that run contact imports end to end in the server's Spring context. Each test
 * publishes a contact definition keyed by title, builds an import operation, schedules it as the
 * admin user, polls the operation until it reaches an end status, and compares the last run's
 * counts and errors with an expected string. The CSV test reads a temporary file with a header
 * row, and the LDAP test reads three people served by an in-memory UnboundID directory on a
 * loopback port. The third test imports the same title twice, to check that a blank assignment
 * column empties the assignees. The @After method closes any session a test opened on the thread,
 * so it cannot carry over into the next test.
 */
package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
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
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.LdapConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ImportContactOperation;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Contacts imported from a CSV file into the contact definition of a published workspace, keyed by their title, as the
 * administrator schedules it to run at once; and from an LDAP directory (UnboundID) through the import's LDAP connection.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ContactCsvImportTest
{
    /**
     * Services and DAOs of the running server, injected by the Spring runner. The tests use them
     * both to set up imports and to read the results back.
     */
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
     * Ends the thread's system session after each test. The check is there because a test that
     * fails before it creates a session leaves no valid session to invalidate.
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
    public void importsTwoContactsAndReportsTheRowWithABadNumber() throws Exception
    {
        // The contact definition gets a numeric phone field plus the four audit fields, and
        // "title" is the field its contacts are found by.
        ItemDefinitionVersion contact = TicketWorkspace.publish("CONTACT", "title", _definitionService, _systemSessionService,
                _userManagementService, ImportRun.withAuditFields(TicketWorkspace.field("phone", FieldType.NUMBERFIELD)));
        File csv = ImportRun.csv("name,phone", "Ann,5551", "Bob,5552", "Cy,555-3");
        ImportContactOperation operation = new ImportContactOperation();
        operation.setItemDefinition(contact.getDefinition());

        // The session must exist before the arguments below are built, because
        // ImportRun.immediately reads the session's user id as the operation's creator.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // Fields map to CSV columns by position: title to column 0 and phone to column 1.
        long importId = _importingService.scheduleImport(ImportRun.fromCsv(operation, csv),
                ImportRun.mapping(contact, "title", "0", "phone", "1"), null, null).getImportId();

        // The run ends with errors rather than failing outright, because one rejected row does not
        // stop the other rows.
        assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
        // The number that is not one is refused on its line; the two others are created.
        assertEquals("2/0/1 4:Infrastructure.Error.001", ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId));
    }

    @Test
    public void importsContactsFromAnLdapDirectory() throws Exception
    {
        ItemDefinitionVersion contact = TicketWorkspace.publish("CONTACT", "title", _definitionService, _systemSessionService,
                _userManagementService, ImportRun.withAuditFields(TicketWorkspace.field("phone", FieldType.NUMBERFIELD)));
        // The directory is rooted at the example domain and has an extra bind account, which the
        // connection below logs in with.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
        // Port 0 lets the system choose a free port; the real port is read back from getListenPort
        // once the server is listening.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The base entry and the people unit are added first, since LDAP only accepts an entry
        // whose parent already exists.
        server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        // These are the same three people as in the CSV test, and again Cy's number is not
        // numeric.
        String[][] people = { { "Ann", "5551" }, { "Bob", "5552" }, { "Cy", "555-3" } };
        for (String[] person : people)
        {
            server.add("dn: uid=" + person[0] + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + person[0],
                    "cn: " + person[0], "sn: " + person[0], "telephoneNumber: " + person[1]);
        }
        // The server starts listening only after every entry is in place, so the import sees the
        // full tree.
        server.startListening();
        try
        {
            // The session comes before the connection is built and stored, because the definition
            // is added under it and immediately() reads its user id.
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            LdapConnectionDefinitionVersion connection = (LdapConnectionDefinitionVersion) DefinitionType.LDAP_CONNECTION.instantiate();
            // The nanoTime suffix gives the connection a different internal name on each run.
            ImportRun.name(connection, "l" + System.nanoTime());
            connection.setServerAddress("localhost");
            // The listener was bound to port 0, so the real port is taken from the running server.
            connection.setServerPort(Long.valueOf(server.getListenPort()));
            connection.setBaseDn("ou=people,dc=example,dc=com");
            // This is the JDK's standard JNDI context factory for LDAP.
            connection.setContextFactory("com.sun.jndi.ldap.LdapCtxFactory");
            connection.setSecurityType("NONE");
            connection.setSecurityPrincipal("cn=admin,dc=example,dc=com");
            connection.setPassword("secret");
            // People only (the search reads the whole tree, the base entry included).
            connection.setAttributeFilter("objectClass");
            connection.setFilterValue("inetOrgPerson");
            // The connection is stored as ACTIVE in a transaction of its own, and the operation
            // refers to the Definition that comes back.
            Definition source = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _definitionService.add(connection, DefinitionVersionStatus.ACTIVE).getDefinition());
            ImportContactOperation operation = new ImportContactOperation();
            operation.setItemDefinition(contact.getDefinition());
            operation.setImportSource(ImportSource.LDAP);
            operation.setExternalSourceDefinition(source);

            // Here the fields map to LDAP attribute names instead of column positions: title to cn
            // and phone to telephoneNumber.
            long importId = _importingService.scheduleImport(ImportRun.immediately(operation),
                    ImportRun.mapping(contact, "title", "cn", "phone", "telephoneNumber"), null, null).getImportId();

            assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
            assertEquals("2/0/1 3:Infrastructure.Error.001", ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId));
        }
        finally
        {
            // Runs in finally, so the listener and its connections close even when an assertion
            // fails.
            server.shutDown(true);
        }
    }

    @Test
    public void takesTheAssigneesOffAContactWhoseAssigneeColumnIsBlank() throws Exception
    {
        // This contact definition has an assignment field in place of the phone field.
        ItemDefinitionVersion contact = TicketWorkspace.publish("CONTACT", "title", _definitionService, _systemSessionService,
                _userManagementService, ImportRun.withAuditFields(TicketWorkspace.field("assignees", FieldType.ASSIGNMENTFIELD)));
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // The first run creates Ann with admin as her assignee, giving 1 created, 0 updated and 0
        // rejected.
        assertEquals("1/0/0", run(contact, "name,assignees", "Ann,admin"));
        assertEquals(1, assigneesOf(contact, "Ann").size());

        // The blank column clears the contact's assignees.
        assertEquals("0/1/0", run(contact, "name,assignees", "Ann,"));
        // The second run updated the existing Ann instead of creating a second contact
        // (assigneesOf checks that only one contact has the title), and her assignee list is now
        // empty.
        assertEquals(0, assigneesOf(contact, "Ann").size());
    }

    /** Runs the import of the CSV lines (title and assignees) in the session's name; its outcome. */
    private String run(ItemDefinitionVersion contact, String... lines) throws Exception
    {
        // A new operation is built on each call, so both runs in the test are separate imports of
        // the same definition.
        ImportContactOperation operation = new ImportContactOperation();
        operation.setItemDefinition(contact.getDefinition());
        // Column 0 is the title and column 1 is the assignees column.
        long importId = _importingService.scheduleImport(ImportRun.fromCsv(operation, ImportRun.csv(lines)),
                ImportRun.mapping(contact, "title", "0", "assignees", "1"), null, null).getImportId();
        // The run must end COMPLETED, with no rejected row; otherwise the test fails here, before
        // the caller gets the outcome.
        assertEquals(ImportStatus.COMPLETED, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
        return ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId);
    }

    /** The assignees of the only contact of the title. */
    private List<?> assigneesOf(ItemDefinitionVersion contact, String title)
    {
        // Takes the first assignment field of the definition, which is the only one this contact
        // has.
        long fieldId = contact.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD).iterator().next().getDefinition().getId();
        // The lookup runs in a new transaction of its own and returns the assignee list out of it.
        return TransactionCallbackUtils.executeInNewTransaction(() -> {
            // Looks the contact up by its title with an empty dependency filter, and asserts that
            // exactly one contact matches.
            List<AggregateDynamicItem> items = _itemService.getByField(contact.getId(), "title", title, new DependencyFilter.Builder().build());
            assertEquals(1, items.size());
            // The assignees are found by definition id, item id and the id of the assignment
            // field's definition.
            return _itemService.findAssigneesByItemAndField(contact.getDefinition().getId(), items.get(0).getId(), fieldId);
        });
    }
}
