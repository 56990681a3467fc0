/*
 * Chooses one of three injected query builder strategies by the concrete kind of the data source
 * definition, and passes each of the three query operations to it with the same arguments. Spring
 * picks the strategy beans by qualifier name, and the fields are required, so a missing bean of
 * that name stops the context at startup. The kind test matches the one in the connector factory,
 * so each definition gets the query language of its own connector.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LdapConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SalesforceConnectionDefinitionVersion;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Hands the query building to the strategy of the data source's kind: SQL for external
 * databases, LDAP filters for directories, SOQL for Salesforce.
 */
@Component
public class DefaultQueryBuilderContext implements QueryBuilderContext {

	@Autowired
	@Qualifier("sqlQueryBuilderStrategy")
	private QueryBuilderStrategy _sqlQueryBuilderStrategy;

	@Autowired
	@Qualifier("ldapQueryBuilderStrategy")
	private QueryBuilderStrategy _ldapQueryBuilderStrategy;

	@Autowired
	@Qualifier("soqlQueryBuilderStrategy")
	private QueryBuilderStrategy _soqlQueryBuilderStrategy;

	@Override
	public String buildQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		return getStrategy(dataSourceDefinitionVersion).buildQuery(dataSourceDefinitionVersion, advancedSearchQuery);
	}

	@Override
	public String getFindAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion) {
		return getStrategy(dataSourceDefinitionVersion).buildFindAllQuery(dataSourceDefinitionVersion);
	}

	@Override
	public String buildCountAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		return getStrategy(dataSourceDefinitionVersion).buildCountAllQuery(dataSourceDefinitionVersion, advancedSearchQuery);
	}

	/**
	 * Unknown kinds and null throw before any strategy is reached, so all three public methods
	 * fail the same way for them.
	 */
	private QueryBuilderStrategy getStrategy(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion) {
		if (dataSourceDefinitionVersion instanceof LdapConnectionDefinitionVersion) {
			return _ldapQueryBuilderStrategy;
		} else if (dataSourceDefinitionVersion instanceof SalesforceConnectionDefinitionVersion) {
			return _soqlQueryBuilderStrategy;
		} else if (dataSourceDefinitionVersion instanceof ExternalDBConnectionDefinitionVersion) {
			return _sqlQueryBuilderStrategy;
		}
		// The same error code the connector factory uses for an unknown definition kind.
		throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS);
	}
}
