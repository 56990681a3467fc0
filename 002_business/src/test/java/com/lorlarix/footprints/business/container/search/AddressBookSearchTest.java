/*
 * Integration tests of the address book look-up against two kinds of outside source: a PostgreSQL
 * table and an in-memory LDAP directory. Each test loads the four PEOPLE rows into its source and
 * fills in the matching source definition version. publishContactsOf then publishes, as the
 * administrator, a workspace with one contact definition mapped onto that source. assertFound
 * searches for first names containing "an", sorted by last name, and expects three rows with "Dan"
 * second. version creates every draft with random GUIDs and, where named, a name made unique by
 * nanoTime, so runs against the same database do not collide. The table is dropped and the
 * directory shut down in finally blocks.
 */
package com.lorlarix.footprints.business.container.search;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.business.FootprintsServer;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LdapConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The address book look-up of a contact definition connected to an outside source: the search of the source's kind
 * goes from the SearchService to the ExternalDataSearchProvider that registered for it at the start, which reads the
 * published source definition and queries it. An external PostgreSQL table and an LDAP directory (UnboundID) hold
 * Anna Adams, Dan Brown, Jane Clark and Bob Davis; first names containing "an" are three.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + FootprintsServer.CONTEXT_RESOURCE)
@TestPropertySource("classpath:footprints-environment.properties")
public class AddressBookSearchTest
{
    /**
     * Both sources hold these four people. The expected count of three takes in Anna, whose only
     * "an" is the capitalised "An", together with Dan and Jane, but not Bob. By last name the
     * matches sort as Adams, Brown, Clark.
     */
    private static final String[][] PEOPLE = { { "Anna", "Adams" }, { "Dan", "Brown" }, { "Jane", "Clark" }, { "Bob", "Davis" } };

    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private SearchService _searchService;

    @Test
    public void findsContactsOfAnExternalTable() throws Exception
    {
        // The nanoTime suffix gives each run its own table in the shared external_data schema.
        String table = "contacts_" + System.nanoTime();
        // Keeps the last path segment of the server's database URL, up to any query string: a URL
        // ending in "/mydb?ssl=true" gives "mydb". The greedy ".*" runs to the last slash, and the
        // trailing ".*" drops the rest.
        String database = BootstrapUtils.getDatabaseConnectionUrl().replaceAll(".*/([^/?]*).*", "$1");
        // Connects to the server's own database on localhost. try-with-resources closes the
        // statement and the connection only after the inner finally has dropped the table.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + database, "footprints_admin", "footprints_admin");
                Statement statement = connection.createStatement()) {
            // The schema is created only when absent and is never dropped, so later runs reuse it;
            // only the per-run table is removed.
            statement.execute("CREATE SCHEMA IF NOT EXISTS external_data");
            statement.execute("CREATE TABLE external_data." + table + " (first_name VARCHAR(50), last_name VARCHAR(50))");
            for (String[] person : PEOPLE) {
                statement.execute("INSERT INTO external_data." + table + " VALUES ('" + person[0] + "', '" + person[1] + "')");
            }
            // The inner try makes sure the table is dropped while the connection is still open,
            // even when publishing or the search fails.
            try {
                ExternalDBConnectionDefinitionVersion source = (ExternalDBConnectionDefinitionVersion) version(DefinitionType.EXTERNAL_DB_CONNECTION, "db");
                // The engine type is not a plain property. Its setting is looked up by key among
                // the version's settings, and a new String value "Postgres" is added to the
                // version's configuration setting values.
                ConfigurationSetting engine = source.getSettingsByKey(source.getSettingKeyClass()).get("externalDataSqlDatabaseEngineType");
                DefinitionVersionConfigurationSettingValue engineValue = new DefinitionVersionConfigurationSettingValue(engine, ConfigurationValueTypeCode.String);
                engineValue.updateValue("Postgres", ConfigurationValueTypeCode.String);
                source.getConfigurationSettingValues().add(engineValue);
                source.setServerAddress("localhost");
                source.setServerPort("5432");
                // The server schema is the database name, while the table is qualified with the
                // external_data schema it was created in.
                source.setServerSchema(database);
                source.setUserName("footprints_admin");
                source.setPassword("footprints_admin");
                source.setTableOrView("external_data." + table);

                // The table's column names are the outside names that the mapping connects to the
                // contact's first and last fields.
                assertFound(publishContactsOf(source, "first_name", "last_name"));
            } finally {
                statement.execute("DROP TABLE external_data." + table);
            }
        }
    }

    @Test
    public void findsContactsOfAnLdapDirectory() throws Exception
    {
        // The in-memory directory is rooted at the base DN and gets one extra bind credential,
        // which the source definition below uses as its principal and password.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
        // Port 0 on the loopback address lets the system pick a free port, which getListenPort
        // reads back after listening starts.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The domain entry and ou=people must exist before the person entries are added beneath
        // them.
        server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        for (String[] person : PEOPLE) {
            // Each person is stored under uid equal to the first name, with givenName, sn and cn
            // attributes.
            server.add("dn: uid=" + person[0] + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + person[0],
                    "givenName: " + person[0], "sn: " + person[1], "cn: " + person[0] + " " + person[1]);
        }
        // The directory starts listening only after all entries are in place.
        server.startListening();
        try {
            LdapConnectionDefinitionVersion source = (LdapConnectionDefinitionVersion) version(DefinitionType.LDAP_CONNECTION, "ldap");
            source.setServerAddress("localhost");
            // The port comes from the running listener because the configured port was 0.
            source.setServerPort(Long.valueOf(server.getListenPort()));
            source.setBaseDn("ou=people,dc=example,dc=com");
            source.setContextFactory("com.sun.jndi.ldap.LdapCtxFactory");
            source.setSecurityType("NONE");
            source.setSecurityPrincipal("cn=admin,dc=example,dc=com");
            source.setPassword("secret");

            // givenName and sn are the LDAP attributes connected to the first and last fields.
            assertFound(publishContactsOf(source, "givenName", "sn"));
        } finally {
            // Passing true also closes any connections still open to the directory.
            server.shutDown(true);
        }
    }

    /**
     * The search the address book builds for a contact definition connected to its source (as
     * DefaultAdvancedQueryBuilder.buildSearchQueryForLinkTo does), with the condition "first name contains an", by last name.
     */
    private void assertFound(ItemDefinitionVersion contact)
    {
        ItemQuery itemQuery = ItemQuery.build(contact, 10);
        FieldQueryCondition condition = new FieldQueryCondition();
        // The condition targets "first", and the same key is used at the end to read the
        // first-name value of a result row.
        condition.setGuid("first");
        condition.setConstraintType(ConstraintType.CONTAINS);
        condition.setConstraintValue("an");
        itemQuery.add(condition);
        // The last-name field is selected under the key "last", the same key the sort column uses.
        itemQuery.getItemFieldNames().put("last", "last");
        SearchQuery searchQuery = SearchQuery.build().add(itemQuery);
        searchQuery.setSortColumns(Collections.singletonMap("last", OrderType.ASCENDING));
        // The search source comes from the contact's active outside source definition, which
        // decides which provider runs the query.
        searchQuery.setSearchSource(contact.findActiveExternalDataSourceDefinitionVersion().getSourceForSearch());
        searchQuery.setLimit(10L);

        // The search runs in its own transaction, after publishContactsOf has already closed the
        // administrator's session.
        SearchResult result = TransactionCallbackUtils.executeInNewTransaction(() -> _searchService.execute(searchQuery));

        // The limit of 10 exceeds the three matches, so the total and the returned rows agree. Row
        // 1 is Dan because Adams sorts before Brown, which sorts before Clark.
        assertEquals(3L, result.getTotal());
        assertEquals(3, result.getRowsData().size());
        assertEquals("Dan", result.getRowsData().get(1).getExternalFieldValuesByDefinitionGuid().get("first"));
    }

    /**
     * An address book with a contact definition (first, last) connected to the source, whose mapping reads "first" and
     * "last" from the given outside names; published by the administrator.
     */
    private ItemDefinitionVersion publishContactsOf(ExternalDataSourceDefinitionVersion source, String first, String last)
    {
        // The container is given the WORKSPACE subtype, and the contact definition below is given
        // the CONTACT subtype.
        ContainerDefinitionVersion addressBook = (ContainerDefinitionVersion) version(DefinitionType.CONTAINER, "ab");
        addressBook.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
        ItemDefinitionVersion contact = (ItemDefinitionVersion) version(DefinitionType.ITEM, "contact");
        contact.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("CONTACT"));
        contact.addFieldDefinitionVersion(field("first"));
        contact.addFieldDefinitionVersion(field("last"));
        // The contact is marked as connected, and the mapping is attached to the source, which is
        // made active. This is what lets findActiveExternalDataSourceDefinitionVersion find the
        // source after publishing.
        contact.setIsConnectedToExternalSource(true);
        ExternalMappingDefinitionVersion mapping = (ExternalMappingDefinitionVersion) version(DefinitionType.EXTERNAL_MAPPING, "mapping");
        // Each mapping field takes the contact field's name as its source name and the outside
        // column or attribute as its target name.
        mapping.addExternalMappingFieldDefinitionVersion(mappingField("first", first));
        mapping.addExternalMappingFieldDefinitionVersion(mappingField("last", last));
        source.setExternalMappingDefinitionVersion(mapping);
        source.setIsActive(true);
        contact.addExternalDataSourceDefinitionVersion(source);
        addressBook.addItemDefinitionVersion(contact);

        // The administrator's session covers only adding and publishing the definition, and the
        // finally block invalidates it before assertFound runs.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        try {
            // The address book is saved as a draft in one transaction and published by its draft
            // id in a second one.
            long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(addressBook).getId());
            return TransactionCallbackUtils.executeInNewTransaction(() -> {
                // The workspace has a single item definition, so the first one the iterator
                // returns is the published contact.
                ItemDefinitionVersion published = _containerDefinitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next();
                // The result is discarded: the call reads the active source and its definition
                // while the transaction is still open, before the published version is handed
                // back.
                published.findActiveExternalDataSourceDefinitionVersion().getDefinition().getId();
                return published;
            });
        } finally {
            SystemSessionContext.invalidateSession();
        }
    }

    /**
     * Mapping fields are created with no name, so version leaves their internal and external names
     * unset.
     */
    private static ExternalMappingFieldDefinitionVersion mappingField(String sourceName, String targetName)
    {
        ExternalMappingFieldDefinitionVersion field = (ExternalMappingFieldDefinitionVersion) version(DefinitionType.EXTERNAL_MAPPING_FIELD, null);
        field.setSourceFieldName(sourceName);
        field.setTargetFieldName(targetName);
        return field;
    }

    /**
     * A text field whose data type is taken from FieldType.TEXTFIELD itself.
     */
    private static FieldDefinitionVersion field(String name)
    {
        FieldDefinitionVersion field = (FieldDefinitionVersion) version(DefinitionType.FIELD, name);
        field.updateValue(FieldConfigurationSettings.FIELD_TYPE, FieldType.TEXTFIELD);
        field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, FieldType.TEXTFIELD.getDataType());
        return field;
    }

    /**
     * Instantiates the type's version and gives it fresh random GUIDs for the version and its
     * definition, in DRAFT status. A name is made unique by a base-36 nanoTime suffix and used as
     * both internal and external name; a null name leaves both unset.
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
