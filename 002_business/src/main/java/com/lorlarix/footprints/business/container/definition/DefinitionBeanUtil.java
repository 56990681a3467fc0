package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeHolderDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Util to handle processing of definition graphs, e.g. retrieving of parent definitions, making deep copies of them,
 * deleting association among them and so on.
 */
@Component
public class DefinitionBeanUtil {

    private static final Function<FieldDefinitionVersion, String> FIELD_VERSION_TO_GUID =
            new Function<FieldDefinitionVersion, String>() {
                @Override
                public String apply(FieldDefinitionVersion from) {
                    if (from != null) {
                        return from.getDefinitionGuid();
                    }
                    return "";
                }
            };

    @Autowired
    private DefinitionVersionDao _defaultDefinitionVersionDao;

    /**
     * Checks if two definitions share at least one parent container in the hierarchy of the definition tree.
     * @param version1 one definition.
     * @param version2 another definition.
     * @return {@code true} if two definitions are beyond the same container.
     */
    public boolean isHierarchySameForDefinitions(DefinitionVersion version1, DefinitionVersion version2) {
        // Uses the optional lookup, so a definition with no parent container gives an empty set
        // and the result is false rather than an exception.
        Set<ContainerDefinitionVersion> parentContainerVersions1 = lookupOptionalParentContainers(version1);
        Set<ContainerDefinitionVersion> parentContainerVersions2 = lookupOptionalParentContainers(version2);
        return !Sets.intersection(parentContainerVersions1, parentContainerVersions2).isEmpty();
    }

    /**
     * Retrieves all parent containers for given one, and fails if none are found.
     * @param version definition to retrieve parents.
     * @return all found parent.
     */
    public Set<ContainerDefinitionVersion> lookupParentContainers(DefinitionVersion version) {
        Set<ContainerDefinitionVersion> result = lookupOptionalParentContainers(version);
        if (CollectionUtils.isEmpty(result)) {
            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_PARENT_CONTAINER_NOT_FOUND);
        }
        return result;
    }


    /**
     * Retrieves all parent containers for given one, and it's ok if none are found.
     * @param version definition to retrieve parents.
     * @return all found parent.
     */
    public Set<ContainerDefinitionVersion> lookupOptionalParentContainers(DefinitionVersion version) {
        Set<DefinitionVersion> processedVersions = new HashSet<>();
        Set<ContainerDefinitionVersion> result = new HashSet<>();
        lookupParentContainersRecursively(version, processedVersions, result);
        return result;
    }

    private void lookupParentContainersRecursively(
            DefinitionVersion version, Set<DefinitionVersion> processedVersions, Set<ContainerDefinitionVersion> result) {
        // The guard returns early on a second visit, so shared parents and cycles in the graph are
        // walked only once.
        if (!checkIfAlreadyProcessed(version, processedVersions)) {
            return;
        }
        // A container ends the climb on its path and its own parents are not searched, so only the
        // nearest container on each path is collected. A container passed in directly yields a set
        // holding just itself.
        if (version.getDefinition().getDefinitionType() == DefinitionType.CONTAINER) {
            result.add((ContainerDefinitionVersion) version);
            return;
        }
        for (DefinitionVersion parentDefinition : version.findAllParents()) {
            lookupParentContainersRecursively(parentDefinition, processedVersions, result);
        }
    }

    /**
     * Makes definition and all it's children and relations ACTIVE and non-persistent.
     * @param version first definition in the tree to make ACTIVE and non persistent.
     */
    public void makeActiveNonPersistent(DefinitionVersion version) {
        Set<DefinitionVersion> processedVersions = new HashSet<>();
        makeStatusNonPersistentRecursively(version, processedVersions, DefinitionVersionStatus.ACTIVE);
    }

    /**
     * Makes definition and all it's children and relations DRAFT and non-persistent.
     * @param version first definition in the tree to make DRAFT and non persistent.
     */
    public void makeDraftNonPersistent(DefinitionVersion version) {
        Set<DefinitionVersion> processedVersions = new HashSet<>();
        makeStatusNonPersistentRecursively(version, processedVersions, DefinitionVersionStatus.DRAFT);
    }

    private void makeStatusNonPersistentRecursively(
            final DefinitionVersion version, Set<DefinitionVersion> processedVersions,
            final DefinitionVersionStatus status) {
        if (!checkIfAlreadyProcessed(version, processedVersions)) {
            return;
        }
        version.setDefinitionVersionStatus(status);
        // The stored definition is reloaded by id here, before the id is cleared below, because
        // the lookup needs that id.
        if (version.getId() != null) {
            DefinitionVersion definitionVersion = _defaultDefinitionVersionDao.findById(version.getId());
            version.setDefinition(definitionVersion.getDefinition());
        }
        version.setId(null);
        // The entry is removed before the GUID changes and re-added after it, so the set entry
        // matches the version's new state. Changing the GUID while the entry is still in the set
        // could leave an entry the set no longer finds.
        processedVersions.remove(version); //Remove/add instances of version in processedVersions were id is null.
        version.setGuid(UuidUtils.generateUuid());
        processedVersions.add(version);
        // Relation ids are cleared and each child is walked with the same status. Association ids
        // are cleared below, but associated versions are not walked.
        for (DefinitionRelation relation : version.getToDefinitionRelations()) {
            relation.setId(null);
            DefinitionVersion childVersion = relation.getToDefinitionVersion();
            makeStatusNonPersistentRecursively(childVersion, processedVersions, status);
        }
        for (Association association : version.getAssociations()) {
            association.setId(null);
        }
    }

    /**
     * Makes definition and all it's children SUPERSEDED.
     * @param version first definition in the tree to make SUPERSEDED.
     */
    public void makeSuperseded(DefinitionVersion version) {
        Set<DefinitionVersion> processedVersions = new HashSet<>();
        makeSuperseded(version, processedVersions);
    }

    private void makeSuperseded(final DefinitionVersion version, Set<DefinitionVersion> processedVersions) {
        if (!checkIfAlreadyProcessed(version, processedVersions)) {
            return;
        }
        // Only the status changes here. Ids and GUIDs are kept, and the walk uses findAllChildren
        // rather than the outgoing relations.
        version.setDefinitionVersionStatus(DefinitionVersionStatus.SUPERSEDED);
        for (DefinitionVersion childDefinition : version.findAllChildren()) {
            makeSuperseded(childDefinition, processedVersions);
        }
    }

    /**
     * Returns true when the version was newly added, meaning it was not yet processed. Callers
     * continue only on true.
     */
    private boolean checkIfAlreadyProcessed(DefinitionVersion version, Set<DefinitionVersion> processedVersions) {
        return processedVersions.add(version);
    }

    /**
     * Collects ids of every item and container in the subtree, then removes each association that
     * points at one of them from its source version.
     */
    public void dropAssociatedSourceDefinitionVersions(DefinitionVersion definitionVersion) {
        Set<DefinitionVersion> processedVersions = new HashSet<>();
        Set<Long> definitionVersionIds = new HashSet<>();
        findDefinitionVersionIdsInGraphRecursively(definitionVersion, processedVersions, definitionVersionIds);
        dropAssociationsToDefinitionVersions(definitionVersionIds);
    }

    private void findDefinitionVersionIdsInGraphRecursively(
            DefinitionVersion version, Set<DefinitionVersion> processedVersions, Set<Long> definitionVersionIds) {
        if (!checkIfAlreadyProcessed(version, processedVersions)) {
            return;
        }
        // Other definition types are not collected but are still walked, so their descendants are
        // reached.
        if (canHasAssociationsFromRelationshipDefinitionVersion(version)) {
            definitionVersionIds.add(version.getId());
        }
        for (DefinitionVersion childDefinition : version.findAllChildren()) {
            findDefinitionVersionIdsInGraphRecursively(childDefinition, processedVersions, definitionVersionIds);
        }
    }

    /**
     * Checks if definition can has associations from it.
     * @param definitionVersion definition version to check.
     * @return {@code true} if type of given definition currently allows associations from it.
     */
    private boolean canHasAssociationsFromRelationshipDefinitionVersion(DefinitionVersion definitionVersion) {
        return definitionVersion instanceof ItemDefinitionVersion
                || definitionVersion instanceof ContainerDefinitionVersion;
    }

    private void dropAssociationsToDefinitionVersions(Set<Long> definitionVersionIds) {
        // An empty id set returns early and the store is not queried.
        if (definitionVersionIds.isEmpty()) {
            return;
        }
        List<Association> associations =
                _defaultDefinitionVersionDao.findFromAssociationsForDefinitionVersions(definitionVersionIds);
        // Each source version is loaded by id, one lookup per association, and only the
        // association to the matching target is removed.
        for (Association association : associations) {
            DefinitionVersion associatedVersion =
                    _defaultDefinitionVersionDao.findById(association.getFromDefinitionVersionId());
            associatedVersion.removeAssociation(association.getToDefinitionVersionId());
        }
    }

    /**
     * Returns the GUIDs of link controls in the item's views that hold a link type pointing at one
     * of the subtypes in the holder's direction. For example, link type 7 with node1 "A", node2
     * "B" and subtypes {"B"} is stored under NODE1_TO_NODE2, so a holder of type 7 with
     * NODE2_TO_NODE1 does not match. A link type with both ends in subtypes is stored under both
     * directions.
     */
    public Collection<String> findControlsExcludedFromGlobalItem(ItemDefinitionVersion itemVersion, Set<String> subtypes,
                                                                 List<LinkTypeDefinitionVersion> linkTypes) {
        //Find link types to be removed from controls.
        Multimap<Directionality, Long> linkTypeIdsByDirections = HashMultimap.create();
        for (LinkTypeDefinitionVersion linkTypeVersion : linkTypes) {
            if (subtypes.contains(linkTypeVersion.getItemTypeNode2())) {
                linkTypeIdsByDirections.put(Directionality.NODE1_TO_NODE2, linkTypeVersion.getId());
            }
            if (subtypes.contains(linkTypeVersion.getItemTypeNode1())) {
                linkTypeIdsByDirections.put(Directionality.NODE2_TO_NODE1, linkTypeVersion.getId());
            }
        }

        //Collect link controls holding any of these link types.
        Set<String> controlGuids = Sets.newHashSet();
        List<ViewDefinitionVersion> viewVersions = itemVersion.findViewDefinitionVersions();
        for (ViewDefinitionVersion viewVersion : viewVersions) {
            for (LinkControlDefinitionVersion linkControlVersion : viewVersion.findLinkControlDefinitionVersions()) {
                Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions
                        = linkControlVersion.getLinkTypeHolderDefinitionVersions();
                for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {
                    // A direction with no entry gives an empty collection, never null, so that
                    // holder simply matches nothing.
                    Collection<Long> linkTypesIds = linkTypeIdsByDirections.get(
                            linkTypeHolderDefinitionVersion.getDirection());
                    if (linkTypesIds.contains(linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId())) {
                        // The set keeps a control only once, even when several of its holders
                        // match.
                        controlGuids.add(linkControlVersion.getDefinitionGuid());
                    }
                }
            }
        }
        return controlGuids;
    }
}
