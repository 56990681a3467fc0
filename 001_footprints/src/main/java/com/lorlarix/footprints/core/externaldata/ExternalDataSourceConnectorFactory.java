package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;

/**
 * Factory to get external data source connection
 */
public interface ExternalDataSourceConnectorFactory {

	/**
	 * Gets the external connection based on the base type
	 * @param dataSourceDefinitionVersion the data source definition version
	 * @return a specific external data source connection for the supported types
	 */
	public ExternalDataSourceConnector getConnector(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion);
}
