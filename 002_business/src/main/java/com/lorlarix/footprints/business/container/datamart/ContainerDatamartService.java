/*
 * Declares requests for datamart updates by container definition id or container version, or an
 * incremental load of all datamarts, flagged as scheduled or not.
 */
package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;

public interface ContainerDatamartService {

	void requestUpdateOfDatamartsByContainerDefinitionId(Long containerDefinitionId);

	void requestIncrementalLoadOfAllDatamarts(boolean scheduledRequest);

	void requestUpdateOfDatamartsInContainer(ContainerDefinitionVersion container);

}
