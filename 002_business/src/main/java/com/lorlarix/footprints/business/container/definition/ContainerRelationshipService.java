/*
 * Declares relationship lookups under one link type definition. One finds the container versions
 * related to a given container version; the other finds the item definition versions that relate a
 * source container version to a destination one.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.List;

public interface ContainerRelationshipService {

	List<ContainerDefinitionVersion> getRelatedContainerDefinitionVersions(long containerDefinitionVersionId, long linkTypeDefinitionID);

	List<ItemDefinitionVersion> getRelatedItemDefinitionVersionsByDestinationContainer(long fromContainerDefinitionVersionId,
			long toContainerDefinitionVersionId, long linkTypeDefinitionID);

}
