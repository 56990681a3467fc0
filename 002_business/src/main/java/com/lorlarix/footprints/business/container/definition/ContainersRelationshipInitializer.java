/*
 * Copies onto a container definition version each relationship that an item definition version has
 * but the container lacks, matching link types by their link type definition version id.
 * prepareRelationshipDefinitionVersion walks the item's relationships and checks each id against
 * the container's relationships as they were read at the start. For each missing id,
 * createContainerRelationship looks up the link type version and builds a new relationship whose
 * role name is picked from the link type by the item relationship's direction. It then stores the
 * relationship through the DAO and attaches it to the container.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContainersRelationshipInitializer {

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;
    @Autowired
    private RelationshipHelper _relationshipHelper;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    public void prepareRelationshipDefinitionVersion(final ItemDefinitionVersion item,
            final ContainerDefinitionVersion container) {
        Collection<RelationshipDefinitionVersion> containerRelationships = container.findRelationshipDefinitionVersions();
        Collection<RelationshipDefinitionVersion> itemRelationships = item.findRelationshipDefinitionVersions();

        for (RelationshipDefinitionVersion relationship : itemRelationships) {

            Long id = relationship.getLinkTypeDefinitionVersionId();
            if (isContainerWoRelationship(containerRelationships, id)) {
                createContainerRelationship(container, relationship);
            }

        }

    }

    private void createContainerRelationship(final ContainerDefinitionVersion container,
            RelationshipDefinitionVersion relationship) {
        LinkTypeDefinitionVersion linkType =
                _linkTypeHelper.getLinkTypeVersionByVersionId(relationship.getLinkTypeDefinitionVersionId());
        RelationshipDefinitionVersion newRelationship = _relationshipHelper.prepareRelationshipDefinitionVersion(linkType,
                LinkTypeUtil.getRoleNameByDirection(linkType, relationship.getDirectionality()));

        // The instance returned by add, not the prepared one, is what gets attached to the
        // container.
        newRelationship = (RelationshipDefinitionVersion) _definitionVersionDao.add(newRelationship);
        container.addRelationshipDefinitionVersion(newRelationship);
    }

    /**
     * Returns true when no relationship in the collection uses the given link type version id, so
     * a container with no relationships always gives true; the unboxing with longValue makes a
     * null id on either side throw NullPointerException.
     */
    private boolean isContainerWoRelationship(final Collection<RelationshipDefinitionVersion> relationships, Long id) {
        for (final RelationshipDefinitionVersion r : relationships) {
            if (r.getLinkTypeDefinitionVersionId().longValue() == id.longValue()) {
                return false;
            }
        }
        return true;
    }
}
