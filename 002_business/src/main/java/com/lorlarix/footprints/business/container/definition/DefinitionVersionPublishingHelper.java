package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ShareGroupDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Merging definition version helper for container definition publication
 */
@Component
public class DefinitionVersionPublishingHelper extends DefinitionVersionMergeHelper {

    private static final Log LOG = LogFactory.getLog();
    /**
     * Milliseconds between polls in waitForPublishingToComplete, so 5 seconds.
     */
    private static final int PUBLISHING_CHECK_INTERVAL = 5000;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private ContainerAttachmentService _containerAttachmentService;

    /**
     * Creates new definition version based on provided one. Value of version Guid remains unchanged
     * for definition versions whose parent is a Share Group Definition Version.
     *
     * @param baseDefinitionVersion source definition version
     * @return created new definition version
     */
    @Override
    protected DefinitionVersion createDefinitionVersionFromExisting(DefinitionVersion baseDefinitionVersion) {
        DefinitionVersion newToDefinitionVersion = baseDefinitionVersion.getDefinition().getDefinitionType().instantiate();
        DefinitionVersion parentVersion = baseDefinitionVersion.getParentDefinitionVersion();
        // Under a share group parent the clone keeps the base version's GUID. Everywhere else it
        // gets a fresh UUID, so only the share group case yields two versions with one GUID.
        if (parentVersion instanceof ShareGroupDefinitionVersion) {
            newToDefinitionVersion.setGuid(baseDefinitionVersion.getGuid());
        } else {
            newToDefinitionVersion.setGuid(UuidUtils.generateUuid());
        }

        newToDefinitionVersion.setVersionName(baseDefinitionVersion.getVersionName());
        // The clone is always ACTIVE, whatever the status of the base version. Name, definition
        // and configuration setting values are taken from the base.
        newToDefinitionVersion.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
        newToDefinitionVersion.setDefinition(baseDefinitionVersion.getDefinition());
        newToDefinitionVersion.updateValues(baseDefinitionVersion.getConfigurationSettingValues());

        return newToDefinitionVersion;
    }

    /**
     *
     * Function for disassociating particular version and clearing dynamic items collected by them as well as clearing container attachments association.
     *
     * @param flatGraphSource flatten source graph
     * @param definitionVersion definition version
     * @param deletedDefinitionVersions set of all previously deleted definition versions
     */
    @Override
    protected void removeDefinitionVersion(Map<String, DefinitionVersion> flatGraphSource, DefinitionVersion definitionVersion,
                                           Set<DefinitionVersion> deletedDefinitionVersions) {
        // Only ACTIVE item definition versions have attachments and dynamic items cleared. Other
        // types and statuses go straight to the base removal.
        if (definitionVersion instanceof ItemDefinitionVersion && DefinitionVersionStatus.ACTIVE == definitionVersion.getDefinitionVersionStatus()) {
            Long definitionId = definitionVersion.getDefinition().getId();
            // This is unboxed to long, so the container definition must have a non-null id.
            long containerDefinitionId = definitionVersion.getContainerDefinitionVersion().getDefinition().getId();
            _containerAttachmentService.deleteAttachmentsForItemDefinition(containerDefinitionId, definitionId);
            _dynamicItemService.deleteAllByDefinitionVersion((ItemDefinitionVersion) definitionVersion);
        }
        super.removeDefinitionVersion(flatGraphSource, definitionVersion, deletedDefinitionVersions);
    }

    /**
     * If there is no corresponding definition version in target, clone active one to target.
     * If the version is category tree node and status is SUPERSEDED, it is not cloned; an existing target
     * version gets SUPERSEDED status before being added as child to target version.
     */
    @Override
    protected void addRelation(DefinitionVersion target, Map<String, DefinitionVersion> flatGraphTarget, DefinitionVersion toDefinitionVersion) {
        // The lookup is by definition GUID, so an existing target version of the same definition
        // is reused instead of cloned. A null toDefinitionVersion is looked up under "".
        DefinitionVersion newToDefinitionVersion = flatGraphTarget.get(getGuidExtractionFunction().apply(toDefinitionVersion));

        boolean supersededCategoryTreeNode = toDefinitionVersion != null
                && toDefinitionVersion.getClass().isAssignableFrom(CategoryTreeNodeDefinitionVersion.class)
                && toDefinitionVersion.getDefinitionVersionStatus().equals(DefinitionVersionStatus.SUPERSEDED);
        // we don't want to clone category tree node if it is superseded
        if (newToDefinitionVersion == null && !supersededCategoryTreeNode) {
            newToDefinitionVersion = createDefinitionVersionFromExisting(toDefinitionVersion);
        }

        // A superseded category tree node is attached only when the target already has a version
        // of its definition, and that version is marked SUPERSEDED. Otherwise nothing is added.
        if (newToDefinitionVersion != null) {
            if (supersededCategoryTreeNode) {
                newToDefinitionVersion.setDefinitionVersionStatus(DefinitionVersionStatus.SUPERSEDED);
            }
            target.addChildDefinitionVersion(newToDefinitionVersion);
        }
    }

    /**
     * Provides specific implementation for wrapping definition relations for publishing. For category tree node definition versions
     * comparison also checks statuses of the linked definition versions.
     *
     * @param sourceToDefinitionRelations set of DefinitionRelation instances to wrap.
     * @return instances of publishing definition relation
     */
    @Override
    protected Set<DefinitionRelationWrapper> wrapDefinitionRelations(Set<DefinitionRelation> sourceToDefinitionRelations) {

        Set<DefinitionRelationWrapper> definitionRelations = new HashSet<DefinitionRelationWrapper>();

        for (DefinitionRelation sourceToDefinitionRelation : sourceToDefinitionRelations) {

            // The wrapper type follows the to-version's class. The category tree wrapper adds the
            // status check to equality.
            if (sourceToDefinitionRelation.getToDefinitionVersion().getClass().isAssignableFrom(CategoryTreeNodeDefinitionVersion.class)) {
                definitionRelations.add(new DefinitionRelationCategoryTreeWrapper(sourceToDefinitionRelation));
            } else {
                definitionRelations.add(new PublishingDefinitionRelationWrapper(sourceToDefinitionRelation));
            }
        }

        return definitionRelations;
    }

    @Override
    public void mergeAssociations(DefinitionVersion target, DefinitionVersion source) {
        // Both maps are keyed by definition GUID, so source and target versions of the same
        // definition are paired even when their version GUIDs differ.
        Map<String, DefinitionVersion> flatGraphTarget = transformGraphToFlatStructure(target, getGuidExtractionFunction());
        Map<String, DefinitionVersion> flatGraphSource = transformGraphToFlatStructure(source, getGuidExtractionFunction());

        // Collect all ids of provided definition verisons' associations
        Set<Long> associatedDefinitionVersionIds = collectAllAssociatedDeifitionVresionIds(flatGraphTarget.values());
        // Ids from both graphs go into one set, so each DAO lookup below runs once for the whole
        // merge.
        associatedDefinitionVersionIds.addAll(collectAllAssociatedDeifitionVresionIds(flatGraphSource.values()));

        // Find corresponding definition ids for all collected definition version ids
        Map<Long, Long> draftVersionIdToDefinitionId = findDefinitionIdsByVersionIds(associatedDefinitionVersionIds);
        // Find corresponding active definition version ids for all collected definition ids
        Map<Long, Long> definitionIdToActiveVersionId = findActiveVersionIdsByDefnitionIds(Sets.newHashSet(draftVersionIdToDefinitionId.values()));

        for (Map.Entry<String, DefinitionVersion> entry : flatGraphSource.entrySet()) {
            String guid = entry.getKey();
            DefinitionVersion sourceVersion = entry.getValue();
            DefinitionVersion targetVersion = flatGraphTarget.get(guid);

            boolean isSupersededCategoryTreeNode = sourceVersion != null
                    && sourceVersion.getClass().isAssignableFrom(CategoryTreeNodeDefinitionVersion.class)
                    && sourceVersion.getDefinitionVersionStatus().equals(DefinitionVersionStatus.SUPERSEDED);
            // This matches addRelation, which does not clone a superseded category tree node. Such
            // a source node may have no target counterpart, and it is left out here.
            if (isSupersededCategoryTreeNode && targetVersion == null) {
                continue;
            }

            // Associations are compared by definition ids, not version ids. So a source
            // association pointing at a draft version matches a target association pointing at the
            // active version of the same definition. An id the DAO did not map becomes null and
            // equals only another null.
            Set<DefinitionLevelAssociation> sourceAssociations = transformToDefinitionLevel(sourceVersion.getAssociations(), draftVersionIdToDefinitionId);
            // Every source guid not skipped above must have a target version, because
            // targetVersion is dereferenced without a null check.
            Set<DefinitionLevelAssociation> targetAssociations = transformToDefinitionLevel(targetVersion.getAssociations(), draftVersionIdToDefinitionId);

            // associations present in source only should be added
            Set<DefinitionLevelAssociation> addedAssociations = Sets.newHashSet(Sets.difference(sourceAssociations, targetAssociations));
            // associations present in target only should be removed
            Set<DefinitionLevelAssociation> removedAssociations = Sets.newHashSet(Sets.difference(targetAssociations, sourceAssociations));

            for (DefinitionLevelAssociation definitionAssociation : addedAssociations) {
                // Added and removed associations are pointed at the definition's ACTIVE version
                // id, never at the version id the source association used.
                Long activeVersionId = definitionIdToActiveVersionId.get(definitionAssociation.getToDefinitionId());
                targetVersion.addAssociation(activeVersionId, definitionAssociation.getAssociationType());
            }
            for (DefinitionLevelAssociation definitionAssociation : removedAssociations) {
                Long activeVersionId = definitionIdToActiveVersionId.get(definitionAssociation.getToDefinitionId());
                targetVersion.removeAssociation(activeVersionId);
            }
        }
    }

    /**
     * Checks if publishing of container definition in progress.
     *
     * @return true if publishing in progress, false otherwise
     */
    public boolean isPublishingInProgress() {
        // This is a single check with no waiting, and the state can change right after it returns.
        return _containerDefinitionService.isPublishingInProgress();
    }

    /**
     * Waits for publishing of any container definition to complete
     */
    public void waitForPublishingToComplete() {
        // There is no timeout: the caller blocks for as long as the service reports publishing in
        // progress, checking once per interval.
        while (_containerDefinitionService.isPublishingInProgress()) {
            LOG.debug("Wait until publishing semaphore will be released.");
            SleepUtils.idleMilliseconds(PUBLISHING_CHECK_INTERVAL);
        }
        LOG.debug("Publishing not in progress, or wait complete.");
    }

    /**
     * Function convertion GUID to empty string for null values of definition versions.
     *
     * @return Guid extraction function
     */
    @Override
    protected Function<DefinitionVersion, String> getGuidExtractionFunction() {
        return new Function<DefinitionVersion, String>() {
            @Override
            public String apply(DefinitionVersion from) {
                // The key is the definition GUID, not the version GUID. A null version maps to ""
                // so lookups never use a null key. A new function instance is returned on every
                // call.
                if (from != null) {
                    return from.getDefinitionGuid();
                }
                return "";
            }
        };
    }

    /**
     * Wrapper class for DefinitionRelation instances. Added specific logic for category tree node definition versions.
     * Provides custom equals and hashcode implementation.
     *
     */
    class DefinitionRelationCategoryTreeWrapper extends DefinitionRelationWrapper {

        DefinitionRelationCategoryTreeWrapper(DefinitionRelation definitionRelation) {
            super(definitionRelation);
        }

        /**
         * HascodeBuilder used with definitions of toDefinitionVersion, fromDefinitionVersion
         * and relationType properties
         *
         * @return hashcode
         */
        @Override
        public final int hashCode() {
            // Statuses are left out here so that relations differing only in DRAFT or ACTIVE
            // status land in the same bucket and reach equals.
            HashCodeBuilder builder = new HashCodeBuilder();
            builder
                .append(getDefinitionRelation().getToDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getFromDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getRelationType());
            return builder.toHashCode();
        }

        /**
         * EqualsBuilder used with definitions of toDefinitionVersion, fromDefinitionVersion
         * and relationType properties, along with statuses of both definition versions
         *
         * @return equals
         */
        @Override
        public final boolean equals(Object other) {

            // Because of the getClass comparison, this wrapper never equals a
            // PublishingDefinitionRelationWrapper, even for the same relation.
            return other != null && (this == other || other.getClass().equals(getClass())
                && isEquals((DefinitionRelationCategoryTreeWrapper) other));
        }

        /**
         * Method for performing actual comparison of two instances of the object. If one of the linked definition versions which represents
         * {@link CategoryTreeNodeDefinitionVersion} has a draft status, and other one - active one, any of them considered to be equal.
         *
         * @param other other instance of this class
         * @return true if intances are equal
         */
        private boolean isEquals(DefinitionRelationCategoryTreeWrapper other) {
            // Statuses count in equality but not in hashCode. This stays consistent because equal
            // wrappers already share definitions and relation type. For example, to-versions of
            // one definition with DRAFT and ACTIVE compare equal, while two ACTIVE to-versions do
            // not.
            EqualsBuilder builder = new EqualsBuilder();
            builder
                .append(getDefinitionRelation().getToDefinitionVersion().getDefinition(), other.getToDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getFromDefinitionVersion().getDefinition(), other.getFromDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getRelationType(), other.getRelationType())
                .append(checkStatuses(getDefinitionRelation().getToDefinitionVersion(), other.getToDefinitionVersion()), true)
                .append(checkStatuses(getDefinitionRelation().getFromDefinitionVersion(), other.getFromDefinitionVersion()), true);
            return builder.isEquals();
        }

        /**
         * Checks statuses of a pair of definition versions.
         * <ul>
         * <li>If one of the definition version has active status, and another one - draft, they are accepted.</li>
         * <li>If both definition versions are superseded, they are accepted.</li>
         * <li>Any other combination of statuses is not accepted.</li>
         * </ul>
         *
         * @param version1 first version of one of the definition version
         * @param version2 second version of one of the definition version
         * @return true in the case when one of the conditions specified above is satisfied, false otherwise
         */
        private boolean checkStatuses(DefinitionVersion version1, DefinitionVersion version2) {
            // Accepted pairs are DRAFT with ACTIVE in either order, or both SUPERSEDED.
            // DRAFT/DRAFT, ACTIVE/ACTIVE and any mix with SUPERSEDED fail. Since && binds tighter
            // than ||, the last two conditions form one clause.
            return checkDraftAndActiveVersion(version1, version2)
                || checkDraftAndActiveVersion(version2, version1)
                || version1.getDefinitionVersionStatus().equals(version2.getDefinitionVersionStatus())
                && version1.getDefinitionVersionStatus().equals(DefinitionVersionStatus.SUPERSEDED);
        }

        /**
         * Specifies whether one definition version has status draft and another one - active.
         * Used in the method {@link #checkStatuses(DefinitionVersion, DefinitionVersion)}.
         *
         * @param version1 version definition version
         * @param version2 version definition version
         * @return true if version1 is draft and version2 is active, false otherwise
         */
        private boolean checkDraftAndActiveVersion(DefinitionVersion version1, DefinitionVersion version2) {
            return version1.getDefinitionVersionStatus().equals(DefinitionVersionStatus.DRAFT)
                && version2.getDefinitionVersionStatus().equals(DefinitionVersionStatus.ACTIVE);
        }
    }

    /**
     * Compares relations by the definitions of both ends and the relation type only; version
     * statuses are ignored.
     */
    class PublishingDefinitionRelationWrapper extends DefinitionRelationWrapper {

        PublishingDefinitionRelationWrapper(DefinitionRelation definitionRelation) {
            super(definitionRelation);
        }

        /**
         * HascodeBuilder used with definitions of toDefinitionVersion, fromDefinitionVersion
         * and relationType properties
         *
         * @return hashcode
         */
        @Override
        public final int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder
                .append(getDefinitionRelation().getToDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getFromDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getRelationType());
            return builder.toHashCode();
        }

        /**
         * EqualsBuilder used with definitions of toDefinitionVersion, fromDefinitionVersion
         * and relationType properties
         *
         * @return equals
         */
        @Override
        public final boolean equals(Object other) {

            return other != null && (this == other || other.getClass().equals(getClass())
                && isEquals((PublishingDefinitionRelationWrapper) other));
        }

        private boolean isEquals(PublishingDefinitionRelationWrapper other) {
            EqualsBuilder builder = new EqualsBuilder();
            builder
                .append(getDefinitionRelation().getToDefinitionVersion().getDefinition(), other.getToDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getFromDefinitionVersion().getDefinition(), other.getFromDefinitionVersion().getDefinition())
                .append(getDefinitionRelation().getRelationType(), other.getRelationType());
            return builder.isEquals();
        }
    }

    /**
     * Helper method for fetching matching between ids of definition versions and ids of their definitions.
     *
     * @param versionIds list of version ids
     * @return mapping between version id and its definition id
     */
    private Map<Long, Long> findDefinitionIdsByVersionIds(Set<Long> versionIds) {
        // Returns a new mutable empty map without calling the DAO when there is nothing to look
        // up. The ids come from both graphs, whatever their status.
        if (versionIds.isEmpty()) {
            return Maps.newHashMap();
        }
        return _definitionVersionDao.findDefnitionIdsByDefinitionVersionIds(Lists.newArrayList(versionIds));
    }

    /**
     * Helper method for fetching matching between ids of definitions and ids of their definition version with ACTIVE status.
     *
     * @param definitionIds list of definition ids
     * @return mapping between definition id and its ACTIVE definition version id
     */
    private Map<Long, Long> findActiveVersionIdsByDefnitionIds(Set<Long> definitionIds) {
        // Returns a new mutable empty map without calling the DAO when no definition ids were
        // found.
        if (definitionIds.isEmpty()) {
            return Maps.newHashMap();
        }
        return _definitionVersionDao.findVersionIdsByDefnitionIdsAndStatus(Lists.newArrayList(definitionIds), DefinitionVersionStatus.ACTIVE);
    }

    /**
     * Helper method that translates association object with version ids to corresponding object with definition ids llevel representation
     *
     * @param associations set of associations to transform
     * @param draftVersionIdToDefinitionId map from version ids to their definition ids
     * @return set of transformed associations with appropriated definition ids
     */
    private Set<DefinitionLevelAssociation> transformToDefinitionLevel(Set<Association> associations, Map<Long, Long> draftVersionIdToDefinitionId) {
        Set<DefinitionLevelAssociation> result = Sets.newHashSet();
        for (Association association : associations) {
            DefinitionLevelAssociation definitionLevelAssociation = new DefinitionLevelAssociation(
                draftVersionIdToDefinitionId.get(association.getFromDefinitionVersionId()), draftVersionIdToDefinitionId.get(association.getToDefinitionVersionId()),
                association.getAssociationType());
            result.add(definitionLevelAssociation);
        }
        return result;
    }

    /**
     * Collects all ids of definition version's associations and returns them.
     *
     * @param deifitionVersions set of definition versions
     * @return set of collected ids
     */
    private Set<Long> collectAllAssociatedDeifitionVresionIds(Collection<DefinitionVersion> deifitionVersions) {
        Set<Long> associatedDefinitionVersionIds = Sets.newHashSet();
        for (DefinitionVersion version : deifitionVersions) {
            // Both endpoints are collected so that the from and to ids of every association can be
            // translated to definition ids.
            for (Association association : version.getAssociations()) {
                associatedDefinitionVersionIds.add(association.getToDefinitionVersionId());
                associatedDefinitionVersionIds.add(association.getFromDefinitionVersionId());
            }
        }
        return associatedDefinitionVersionIds;
    }

    /**
     * An association keyed by definition ids and association type only, so associations between
     * different versions of the same definitions compare equal. Null ids compare equal to each
     * other.
     */
    private class DefinitionLevelAssociation {

        private Long _fromDefinitionId;
        private Long _toDefinitionId;
        private AssociationType _associationType;

        DefinitionLevelAssociation(Long fromId, Long toId, AssociationType associationType) {
            _fromDefinitionId = fromId;
            _toDefinitionId = toId;
            _associationType = associationType;
        }

        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder
                .append(_fromDefinitionId)
                .append(_toDefinitionId)
                .append(_associationType);
            return builder.toHashCode();
        }

        @Override
        public boolean equals(Object other) {

            return other != null && (this == other || other.getClass().equals(getClass())
                && isEquals((DefinitionLevelAssociation) other));
        }

        private boolean isEquals(DefinitionLevelAssociation other) {
            EqualsBuilder builder = new EqualsBuilder();
            builder
                .append(_fromDefinitionId, other._fromDefinitionId)
                .append(_toDefinitionId, other._toDefinitionId)
                .append(_associationType, other._associationType);
            return builder.isEquals();
        }

        public Long getFromDefinitionId() {
            return _fromDefinitionId;
        }

        public Long getToDefinitionId() {
            return _toDefinitionId;
        }

        public AssociationType getAssociationType() {
            return _associationType;
        }

    }
}
