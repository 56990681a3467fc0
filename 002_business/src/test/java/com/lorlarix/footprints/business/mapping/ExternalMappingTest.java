/*
 * The test builds definition versions in memory through version, each in draft status with fresh
 * guids, for a database connection source and for mapping fields. It saves and reads them only
 * through asImport, which runs each step in the IMPORT component's context and its own
 * transaction. A real table is made with plain JDBC in the test database so ExternalDataService
 * can read its column names, and those names become the mapping's source fields. The fields helper
 * reads the stored relations back as a sorted string, so each check is a plain string compare. The
 * table is dropped in a finally block however the test ends.
 */
package com.lorlarix.footprints.business.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.importing.DefaultImportingServiceHelper;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;
import com.lorlarix.footprints.core.externaldata.ExternalDataService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * An external-data field mapping from the server's context, as the import designer saves it: its fields map the
 * columns of an external PostgreSQL table (read through the ExternalDataService) to target fields; it is created,
 * updated with another set of fields (the stored relations are replaced) and deleted.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ExternalMappingTest
{
    @Autowired
    private DefaultImportingServiceHelper _importingServiceHelper;

    @Autowired
    private DefaultMappingService _mappingService;

    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    @Autowired
    private ExternalDataService _externalDataService;

    @Test
    public void createsUpdatesAndDeletesAMappingOfAnExternalTable() throws Exception
    {
        // A fresh table name for each run, so a run does not meet a table left by another.
        String table = "people_" + System.nanoTime();
        String database = BootstrapUtils.getDatabaseConnectionUrl().replaceAll(".*/([^/?]*).*", "$1");
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + database, "footprints_admin", "footprints_admin");
                Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets the schema stay from earlier runs; only the table is created and
            // dropped per run.
            statement.execute("CREATE SCHEMA IF NOT EXISTS external_data");
            // Column order matters: the schema read below must come back in this order, and
            // columns.get(0), get(1) and get(2) pick the source names by position.
            statement.execute("CREATE TABLE external_data." + table + " (first_name VARCHAR(50), last_name VARCHAR(50), email VARCHAR(80))");
            try {
                // The column names are read through the connection definition built by source, not
                // through the JDBC connection above.
                List<String> columns = _externalDataService.getSchema(source(database, table));
                assertEquals(Arrays.asList("first_name", "last_name", "email"), columns);

                ExternalMappingDefinitionVersion mapping = (ExternalMappingDefinitionVersion) version(DefinitionType.EXTERNAL_MAPPING, "mapping");
                mapping.setName("people");
                mapping.addExternalMappingFieldDefinitionVersion(field(columns.get(0), "firstName"));
                mapping.addExternalMappingFieldDefinitionVersion(field(columns.get(1), "lastName"));
                // Saved under the IMPORT component in its own transaction. The id returned is
                // passed as a definition id to the lookup below.
                long definitionId = asImport(() -> _importingServiceHelper.saveExternalMappingDefinition(mapping).getId());
                // The active version of that definition is read back; this stored version is the
                // one changed and saved again.
                ExternalMappingDefinitionVersion stored = asImport(() -> (ExternalMappingDefinitionVersion) _containerDefinitionService
                        .findActiveVersionByDefinitionId(definitionId));
                // Only the two mapped columns appear; email is in the table but not yet mapped.
                assertEquals("{first_name=firstName, last_name=lastName}", fields(stored.getId()));

                // sent back as a caller sends it: the mapping with a new set of fields
                stored.setToDefinitionRelations(new HashSet<>());
                // The relation set was emptied first, so only surname and email are added to the
                // stored version.
                stored.addExternalMappingFieldDefinitionVersion(field(columns.get(1), "surname"));
                stored.addExternalMappingFieldDefinitionVersion(field(columns.get(2), "email"));
                asImport(() -> _importingServiceHelper.saveExternalMappingDefinition(stored));
                // first_name is gone and last_name now maps to surname, so the saved set replaced
                // the old one rather than adding to it. Sorted by source name, email comes before
                // last_name.
                assertEquals("{email=email, last_name=surname}", fields(stored.getId()));

                // deleteMapping returns nothing, so the lambda returns null to fit the Supplier
                // that asImport takes.
                asImport(() -> {
                    _mappingService.deleteMapping(stored.getId());
                    return null;
                });
                // After the delete, no version is found by that id.
                assertNull(asImport(() -> _definitionVersionDao.findById(stored.getId())));
            } finally {
                // Runs even when an assertion above fails, so the external table does not outlive
                // the test.
                statement.execute("DROP TABLE external_data." + table);
            }
        }
    }

    /** The stored mapping's fields, source name = target name, sorted. */
    private String fields(long mappingId)
    {
        // Read in a new transaction under the IMPORT component, like the saves. The TreeMap orders
        // entries by source name, giving e.g. {first_name=firstName, last_name=lastName} whatever
        // order the stored set returns.
        return asImport(() -> {
            TreeMap<String, String> fields = new TreeMap<>();
            for (ExternalMappingFieldDefinitionVersion field : ((ExternalMappingDefinitionVersion) _definitionVersionDao.findById(mappingId))
                    .getExternalMappingFieldDefinitionVersions()) {
                fields.put(field.getSourceFieldName(), field.getTargetFieldName());
            }
            return fields.toString();
        });
    }

    /**
     * The transaction is opened inside the component context, so the work runs under both, and its
     * result is passed back unchanged.
     */
    private static <T> T asImport(java.util.function.Supplier<T> work)
    {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                () -> TransactionCallbackUtils.executeInNewTransaction(work::get));
    }

    /**
     * Points a PostgreSQL connection definition at the table. The engine setting is found by its
     * key among the definition's own settings and given "Postgres", and the server schema holds
     * the database name taken from the URL.
     */
    private static ExternalDBConnectionDefinitionVersion source(String database, String table)
    {
        ExternalDBConnectionDefinitionVersion source = (ExternalDBConnectionDefinitionVersion) version(DefinitionType.EXTERNAL_DB_CONNECTION, "db");
        ConfigurationSetting engine = source.getSettingsByKey(source.getSettingKeyClass()).get("externalDataSqlDatabaseEngineType");
        DefinitionVersionConfigurationSettingValue engineValue = new DefinitionVersionConfigurationSettingValue(engine, ConfigurationValueTypeCode.String);
        engineValue.updateValue("Postgres", ConfigurationValueTypeCode.String);
        source.getConfigurationSettingValues().add(engineValue);
        source.setServerAddress("localhost");
        source.setServerPort("5432");
        source.setServerSchema(database);
        source.setUserName("footprints_admin");
        source.setPassword("footprints_admin");
        // The table is named with its schema, as the JDBC statements name it.
        source.setTableOrView("external_data." + table);
        return source;
    }

    /**
     * A mapping field has no name of its own, so version is called with null and only the source
     * and target names are set.
     */
    private static ExternalMappingFieldDefinitionVersion field(String sourceName, String targetName)
    {
        ExternalMappingFieldDefinitionVersion field = (ExternalMappingFieldDefinitionVersion) version(DefinitionType.EXTERNAL_MAPPING_FIELD, null);
        field.setSourceFieldName(sourceName);
        field.setTargetFieldName(targetName);
        return field;
    }

    /**
     * The type builds the concrete version class, and each gets random guids for the version and
     * its definition plus DRAFT status. A given name gets a base-36 nanoTime suffix, and the
     * result is used as both the internal and external name. With null, both names stay unset.
     */
    private static DefinitionVersion version(DefinitionType type, String name)
    {
        DefinitionVersion version = type.instantiate();
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
        if (name != null) {
            String unique = name + Long.toString(System.nanoTime(), 36);
            version.setInternalName(unique);
            version.setExternalName(unique);
        }
        return version;
    }
}
