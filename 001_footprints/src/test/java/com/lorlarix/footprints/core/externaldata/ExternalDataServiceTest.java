/*
 * Each test sets up a live source and wraps it in a connection definition version. The version's
 * mapping exposes the source fields "first" and "last", and the test hands it to the shared
 * assertFound check, which builds one SearchQuery and verifies both the returned page and the
 * total count. The PostgreSQL table and the in-memory LDAP server are created and torn down inside
 * their tests. The Salesforce login URL is passed through a system property that is cleared
 * afterwards. The PostgreSQL test also checks schema lookup, and checks that a wrong password
 * fails with an invalid-connection error code.
 */
package com.lorlarix.footprints.core.externaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LdapConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SalesforceConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.standin.SalesforceStandIn;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Queries a PostgreSQL table, an LDAP directory and the Salesforce stand-in through the
 * ExternalDataService of the context: first names containing "an", sorted by last name
 * descending, second page of one row.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ExternalDataServiceTest {

	/**
	 * Only the host and port are given here; each use appends the database name taken from the
	 * work place's connection URL.
	 */
	private static final String POSTGRESQL_URL = "jdbc:postgresql://localhost:5432/";



	@Autowired
	private ExternalDataService _externalDataService;

	@Test
	public void queriesPostgreSqlTable() throws Exception {
		// A nanoTime suffix gives each run a fresh table name, so reruns do not collide on CREATE
		// TABLE.
		String table = "people_" + System.nanoTime();
		// The external table is made in a schema of its own in the database of this work place.
		String database = BootstrapUtils.getDatabaseConnectionUrl().replaceAll(".*/([^/?]*).*", "$1");
		// try-with-resources closes the statement, then the connection, after the inner finally
		// has dropped the table.
		try (Connection connection = DriverManager.getConnection(POSTGRESQL_URL + database, "footprints_admin", "footprints_admin");
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE SCHEMA IF NOT EXISTS external_data");
			statement.execute("CREATE TABLE external_data." + table + " (first_name VARCHAR(50), last_name VARCHAR(50))");
			statement.execute("INSERT INTO external_data." + table + " VALUES ('Anna', 'Adams'), ('Dan', 'Brown'), ('Jane', 'Clark'), ('Bob', 'Davis')");
			// The inner finally drops the table even when an assertion fails, so no test table
			// outlives the run.
			try {
				ExternalDBConnectionDefinitionVersion source = new ExternalDBConnectionDefinitionVersion();
				// The engine type goes through setAllowedValue rather than a setter, because it is
				// a seeded setting with allowed values.
				setAllowedValue(source, "externalDataSqlDatabaseEngineType", "Postgres");
				source.setServerAddress("localhost");
				source.setServerPort("5432");
				source.setServerSchema(database);
				source.setUserName("footprints_admin");
				source.setPassword("footprints_admin");
				// The table name is schema-qualified because the table lives in external_data.
				source.setTableOrView("external_data." + table);
				source.setExternalMappingDefinitionVersion(mapping("first_name", "last_name"));

				assertFound(source);
				// getSchema is expected to return the table's column names in declaration order.
				assertEquals(Arrays.asList("first_name", "last_name"), _externalDataService.getSchema(source));

				// The password is changed only after the query checks, so those checks run with
				// working credentials. The same source object is then reused for the failure case.
				source.setPassword("wrong");
				try {
					_externalDataService.testConnection(source);
					fail("a wrong password connects");
				} catch (ExternalDataServiceException e) {
					assertEquals(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS, e.getErrorCode());
				}
			} finally {
				statement.execute("DROP TABLE external_data." + table);
			}
		}
	}

	/**
	 * The seeded setting lists its allowed values as an X list, which updateValue refuses (it
	 * takes custom lists only), so the value is added as the setting's value directly.
	 */
	private static void setAllowedValue(ExternalDBConnectionDefinitionVersion source, String key, String value) {
		// The setting is looked up among those the version lists for its own setting key class,
		// not created fresh by key as in the other helpers.
		ConfigurationSetting setting = source.getSettingsByKey(source.getSettingKeyClass()).get(key);
		DefinitionVersionConfigurationSettingValue settingValue = new DefinitionVersionConfigurationSettingValue(setting, ConfigurationValueTypeCode.String);
		settingValue.updateValue(value, ConfigurationValueTypeCode.String);
		source.getConfigurationSettingValues().add(settingValue);
	}

	@Test
	public void queriesLdapDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
		// Port 0 lets the listener bind any free loopback port, which getListenPort reports later.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		// Entries are added parent first: the domain root, then the people unit, then one
		// inetOrgPerson per row, keyed by uid.
		server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		String[][] people = {{"Anna", "Adams"}, {"Dan", "Brown"}, {"Jane", "Clark"}, {"Bob", "Davis"}};
		for (String[] person : people) {
			// givenName and sn are the attributes the mapping below reads. cn is filled as well
			// because the person class that inetOrgPerson extends requires it.
			server.add("dn: uid=" + person[0] + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + person[0],
					"givenName: " + person[0], "sn: " + person[1], "cn: " + person[0] + " " + person[1]);
		}
		// All entries are in place before listening starts, so no client sees a partial directory.
		server.startListening();
		try {
			LdapConnectionDefinitionVersion source = new LdapConnectionDefinitionVersion();
			source.setServerAddress("localhost");
			source.setServerPort(Long.valueOf(server.getListenPort()));
			source.setBaseDn("ou=people,dc=example,dc=com");
			source.setContextFactory("com.sun.jndi.ldap.LdapCtxFactory");
			source.setSecurityType("NONE");
			source.setSecurityPrincipal("cn=admin,dc=example,dc=com");
			source.setPassword("secret");
			source.setExternalMappingDefinitionVersion(mapping("givenName", "sn"));

			assertFound(source);
		} finally {
			// The argument true also closes open client connections. Calling this in finally stops
			// the listener even when an assertion fails.
			server.shutDown(true);
		}
	}

	@Test
	public void queriesSalesforceContacts() throws Exception {
		// LinkedHashMap keeps each contact's FirstName and LastName in insertion order.
		List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
		String[][] people = {{"Anna", "Adams"}, {"Dan", "Brown"}, {"Jane", "Clark"}, {"Bob", "Davis"}};
		for (String[] person : people) {
			Map<String, Object> contact = new LinkedHashMap<String, Object>();
			contact.put("FirstName", person[0]);
			contact.put("LastName", person[1]);
			contacts.add(contact);
		}
		// The second constructor argument equals the concatenation of the password and the token
		// that the source below sets separately.
		try (SalesforceStandIn salesforce = new SalesforceStandIn("agent@example.com", "secretTOKEN").addRows("Contact", contacts).start()) {
			// The login URL of the local server is handed over under the connector factory's
			// property key. finally clears it so it does not outlive this test.
			System.setProperty(DefaultExternalDataSourceConnectorFactory.SALESFORCE_LOGIN_URL_KEY, salesforce.getUrl());
			SalesforceConnectionDefinitionVersion source = new SalesforceConnectionDefinitionVersion();
			source.setUser("agent@example.com");
			source.setPassword("secret");
			source.setToken("TOKEN");
			source.setUseProxy(false);
			source.setExternalMappingDefinitionVersion(mapping("FirstName", "LastName"));

			assertFound(source);
		} finally {
			System.clearProperty(DefaultExternalDataSourceConnectorFactory.SALESFORCE_LOGIN_URL_KEY);
		}
	}

	/**
	 * First names containing "an" are Anna, Dan and Jane; by last name descending the second of
	 * them is Dan Brown.
	 */
	private void assertFound(ExternalDataSourceDefinitionVersion source) {
		FieldQueryCondition condition = new FieldQueryCondition();
		// The guid "first" names the mapped source field, not an external column or attribute, so
		// one query serves all three sources.
		condition.setGuid("first");
		condition.setConstraintType(ConstraintType.CONTAINS);
		condition.setConstraintValue("an");
		ItemQuery itemQuery = new ItemQuery().add(condition);
		// The sort column below is keyed "Last", so that key must resolve to the mapped field
		// "last". The lower-case entry maps the field's own name as well.
		itemQuery.getItemFieldNames().put("Last", "last");
		itemQuery.getItemFieldNames().put("last", "last");
		SearchQuery searchQuery = SearchQuery.build().add(itemQuery);
		Map<String, OrderType> sort = new HashMap<String, OrderType>();
		sort.put("Last", OrderType.DESCENDING);
		searchQuery.setSortColumns(sort);
		// startFrom 1 with limit 1 skips the first match and returns one row. Three matches sorted
		// by last name descending leave only the middle one.
		searchQuery.setStartFrom(1L);
		searchQuery.setLimit(1L);

		List<ExternalObject> found = _externalDataService.executeQuery(source, searchQuery, null, true);

		assertEquals(1, found.size());
		assertEquals("Dan", found.get(0).getExternalFieldValue("first"));
		assertEquals("Brown", found.get(0).getExternalFieldValue("last"));
		// The count ignores paging: three of the four first names match. That holds only if
		// CONTAINS ignores case, since one match has "An" only at its capitalised start.
		assertEquals(3, _externalDataService.countAllWithException(source, searchQuery));
	}

	/**
	 * Source fields "first" and "last" read from the given external names.
	 */
	private static ExternalMappingDefinitionVersion mapping(String first, String last) {
		ExternalMappingDefinitionVersion mapping = new ExternalMappingDefinitionVersion();
		mapping.addExternalMappingFieldDefinitionVersion(field("first", first));
		mapping.addExternalMappingFieldDefinitionVersion(field("last", last));
		return mapping;
	}

	/**
	 * A random guid per field keeps the two mapping fields from sharing one.
	 */
	private static ExternalMappingFieldDefinitionVersion field(String sourceName, String targetName) {
		ExternalMappingFieldDefinitionVersion field = new ExternalMappingFieldDefinitionVersion();
		field.setGuid(UUID.randomUUID().toString());
		field.setSourceFieldName(sourceName);
		field.setTargetFieldName(targetName);
		return field;
	}
}
