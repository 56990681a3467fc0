/*
 * Picks and builds the connector for an external data source definition by its concrete kind.
 * Directory definitions get an LDAP connector that shares the injected LDAP connection manager and
 * certificate service. Salesforce definitions get a connector whose sign-in server is read from
 * the Spring environment. External database definitions get a JDBC connector whose driver class is
 * looked up by engine type. Every call builds a new connector, so callers share only the injected
 * collaborators, never connector state.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LdapConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SalesforceConnectionDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionManager;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * A new connector for each call, of the data source's kind.
 */
@Component
public class DefaultExternalDataSourceConnectorFactory implements ExternalDataSourceConnectorFactory {

	/**
	 * The environment key of the Salesforce sign-in server; Salesforce's own when unset.
	 */
	public static final String SALESFORCE_LOGIN_URL_KEY = "SalesforceLoginUrl";

	/**
	 * Sign-in server passed to the Salesforce connector when the environment has no value under
	 * SALESFORCE_LOGIN_URL_KEY.
	 */
	public static final String SALESFORCE_LOGIN_URL = "https://login.salesforce.com";

	/**
	 * Driver class names keyed by database engine type, injected as the bean named
	 * driversByDriverClassName.
	 */
	@Resource(name = "driversByDriverClassName")
	private Map<String, String> _driversByDriverClassName;

	@Autowired
	private LdapConnectionManager _ldapConnectionManager;

	@Autowired
	private ExternalDataCertificateService _externalDataCertificateService;

	@Autowired
	private Environment _environment;

	@Override
	public ExternalDataSourceConnector getConnector(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion) {
		// A null definition matches none of the instanceof checks, so it reaches the exception at
		// the end.
		if (dataSourceDefinitionVersion instanceof LdapConnectionDefinitionVersion) {
			return new LdapExternalDataSourceConnector((LdapConnectionDefinitionVersion) dataSourceDefinitionVersion, _ldapConnectionManager,
					_externalDataCertificateService);
		} else if (dataSourceDefinitionVersion instanceof SalesforceConnectionDefinitionVersion) {
			return new SalesforceExternalDataSourceConnector((SalesforceConnectionDefinitionVersion) dataSourceDefinitionVersion,
					_environment.getProperty(SALESFORCE_LOGIN_URL_KEY, SALESFORCE_LOGIN_URL));
		} else if (dataSourceDefinitionVersion instanceof ExternalDBConnectionDefinitionVersion) {
			ExternalDBConnectionDefinitionVersion definitionVersion = (ExternalDBConnectionDefinitionVersion) dataSourceDefinitionVersion;
			// An engine type with no entry in the map gives a null driver class name. The
			// connector fails on that only when it opens a connection, with DRIVER_NOT_FOUND.
			return new JdbcExternalDataSourceConnector(definitionVersion, _driversByDriverClassName.get(definitionVersion.getDatabaseEngineType()));
		}
		// Any other definition kind, and null, is reported as invalid connection parameters.
		throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS);
	}
}
