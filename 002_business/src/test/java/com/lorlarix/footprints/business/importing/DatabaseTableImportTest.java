/*
 * Integration test of a record import from a PostgreSQL table. It creates a uniquely named table
 * in an import_source schema of the server's own database and fills it with three rows. It then
 * stores an external database connection that points at the table and schedules an SQL import into
 * a ticket definition with a numeric cost field. Once the run ends, it checks the counts and the
 * error for the row whose cost is not a number. The table is dropped in finally, whatever the
 * outcome, and the @After method closes the session.
 */
package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ImportRecordOperation;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;

/**
 * Records imported from a table of an external PostgreSQL database through the external database connection the
 * import names, the import scheduled by the administrator to run at once; a number that is not one is refused.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DatabaseTableImportTest
{
    /**
     * Services and DAOs of the running server, injected by the Spring runner.
     */
    @Autowired
    private DefaultImportingService _importingService;
    @Autowired
    private DefaultContainerDefinitionService _definitionService;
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
     * Ends the thread's system session after the test, if one is still valid.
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
    public void importsRecordsFromAnExternalPostgreSqlTable() throws Exception
    {
        // The ticket definition gets a numeric cost field plus the audit fields that imports fill.
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_definitionService, _systemSessionService, _userManagementService,
                ImportRun.withAuditFields(TicketWorkspace.field("cost", FieldType.NUMBERFIELD)));
        // The nanoTime suffix gives each run a fresh table name.
        String table = "import_source.tickets_" + System.nanoTime();
        // The external table is made in a schema of its own in the database of this work place.
        String database = BootstrapUtils.getDatabaseConnectionUrl().replaceAll(".*/([^/?]*).*", "$1");
        // Connects straight to the database on localhost, not through the server's own data
        // source.
        JdbcTemplate external = new JdbcTemplate(new DriverManagerDataSource("jdbc:postgresql://localhost:5432/" + database,
                "footprints_admin", "footprints_admin"));
        // The schema stays between runs and only the table is dropped, hence IF NOT EXISTS.
        external.execute("CREATE SCHEMA IF NOT EXISTS import_source");
        // Both columns are text, so "ten" can be stored; it is refused only when the import puts
        // it into the number field.
        external.execute("CREATE TABLE " + table + " (title varchar(50), cost varchar(10))");
        // A single statement inserts three rows, and its six parameters bind in pairs of title and
        // cost.
        external.update("INSERT INTO " + table + " VALUES (?, ?), (?, ?), (?, ?)", "Printer jam", "10", "No network", "20", "Screen", "ten");
        try
        {
            _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
            ExternalDBConnectionDefinitionVersion connection = (ExternalDBConnectionDefinitionVersion) DefinitionType.EXTERNAL_DB_CONNECTION.instantiate();
            ImportRun.name(connection, "c" + System.nanoTime());
            // The engine setting is found by its key among the settings of the connection's key
            // class. A String value of "Postgres" for it is then added to the connection's values.
            ConfigurationSetting engine = connection.getSettingsByKey(connection.getSettingKeyClass()).get("externalDataSqlDatabaseEngineType");
            DefinitionVersionConfigurationSettingValue engineValue = new DefinitionVersionConfigurationSettingValue(engine, ConfigurationValueTypeCode.String);
            engineValue.updateValue("Postgres", ConfigurationValueTypeCode.String);
            connection.getConfigurationSettingValues().add(engineValue);
            connection.setServerAddress("localhost");
            // Unlike the LDAP connection, which takes a Long, this connection takes the port as a
            // string.
            connection.setServerPort("5432");
            // The connection's schema is the database name taken from the URL above.
            connection.setServerSchema(database);
            connection.setUserName("footprints_admin");
            connection.setPassword("footprints_admin");
            // The table name includes its schema prefix.
            connection.setTableOrView(table);
            // The connection is stored as ACTIVE in a transaction of its own, and its Definition
            // is the import's source.
            Definition source = TransactionCallbackUtils.executeInNewTransaction(
                    () -> _definitionService.add(connection, DefinitionVersionStatus.ACTIVE).getDefinition());
            ImportRecordOperation operation = new ImportRecordOperation();
            operation.setItemDefinition(ticket.getDefinition());
            operation.setImportSource(ImportSource.SQL);
            operation.setExternalSourceDefinition(source);

            // Fields map to table columns by name: title to title and cost to cost.
            long importId = _importingService.scheduleImport(ImportRun.immediately(operation),
                    ImportRun.mapping(ticket, "title", "title", "cost", "cost"), null, null).getImportId();

            assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
            // Rows are numbered from 1 (no header): the third one is refused.
            assertEquals("2/0/1 3:Infrastructure.Error.001", ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId));
        }
        finally
        {
            // The table is dropped whether or not the assertions pass, while the schema is kept.
            external.execute("DROP TABLE " + table);
        }
    }
}
