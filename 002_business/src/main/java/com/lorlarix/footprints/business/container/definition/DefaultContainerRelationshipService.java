/*
 * Answers container relationship queries by handing each one, with its arguments unchanged, to
 * RelationshipHelper and returning the helper's list. One query lists the containers associated
 * with a container version through a link type. The other lists the items linked between a source
 * container version and a destination container version through a link type.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultContainerRelationshipService implements ContainerRelationshipService {

    @Autowired
    private RelationshipHelper _relationshipHelper;

    public List<ContainerDefinitionVersion> getRelatedContainerDefinitionVersions(final long containerDefinitionVersionId,
            final long linkTypeDefinitionID) {
        return _relationshipHelper.findAssociatedContainersByLinkType(containerDefinitionVersionId,
                linkTypeDefinitionID);
    }

    public List<ItemDefinitionVersion> getRelatedItemDefinitionVersionsByDestinationContainer(
            final long fromContainerDefinitionVersionId, final long toContainerDefinitionVersionId,
            final long linkTypeDefinitionID) {
        return _relationshipHelper.findAssociatedItemsBetweenContainersByLinkType(fromContainerDefinitionVersionId,
                toContainerDefinitionVersionId, linkTypeDefinitionID);
    }

}
