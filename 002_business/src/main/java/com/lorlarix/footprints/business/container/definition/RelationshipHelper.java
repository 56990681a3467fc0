/*
 * Answers questions about relationship definitions that link containers and items, and creates and
 * deletes them. On the read side, relationships owned by an item or its container ("hierarchy",
 * outgoing) and relationships of other definitions that point at the item or its container
 * ("associated", incoming, filtered by status) are merged into multimaps from relationship to
 * item. Those multimaps are then narrowed by link type, by link-control holders or by subtype, or
 * regrouped by container. RelationshipInfo rows are built from container-level relationships
 * first, then from each item's own relationships. On the write side, createRelationship and
 * deleteRelationship check licensing first, then change associations and mark the container as not
 * clean.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeHolderDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersionSupportable;
import com.lorlarix.footprints.core.domain.business.ViewDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;
import com.lorlarix.footprints.core.licensing.LicensingServiceErrorCode;
import com.lorlarix.footprints.core.licensing.LicensingServiceException;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton with no mutable state of its own beyond the injected collaborators, so its
 * methods can be called concurrently as far as those collaborators allow.
 */
@Component
public class RelationshipHelper {

    /**
     * Maps an item version to the name of its definition's subtype. It lets
     * findAllSupportedLinkTypesForContainer turn a container's items into a set of subtype names
     * in one transform.
     */
    private static final Function<ItemDefinitionVersion, String> ITEM_VERSION_TO_SUBTYPE =
            new Function<ItemDefinitionVersion, String>() {
                @Override
                public String apply(ItemDefinitionVersion from) {
                    // A null entry maps to an empty name instead of failing on getDefinition.
                    if (from != null) {
                        return from.getDefinition().getDefinitionSubtype().getName();
                    }
                    return "";
                }
            };

    /**
     * Only written to when a relationship is left with a single association that is not of type
     * LINK_TYPE.
     */
    private static final Log LOG = LogFactory.getLog();
    /**
     * Source of definition lookups by id and of association queries in both directions: the
     * definitions a relationship points to, and the relationships pointing at a definition.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    /**
     * Used only to persist node1 after createRelationship changes its relationships.
     */
    @Autowired
    private DefinitionVersionDao _definitionVersionDao;
    @Autowired
    private DefinitionBeanUtil _definitionBeanUtil;
    /**
     * Performs the recursive deletes of emptied relationships and of link-type holders inside link
     * controls.
     */
    @Autowired
    private DefinitionDeleteHelper _definitionDeleteHelper;
    /**
     * Checks node2 and the subtype/link-type match before createRelationship changes anything.
     */
    @Autowired
    private CreateRelationshipValidator _createRelationshipValidator;
    /**
     * Supplies the subtype named after a link type's external name when a new relationship is
     * prepared.
     */
    @Autowired
    private DefinitionSubtypeFinder _definitionSubtypeFinder;
    /**
     * Resolves link types either by version id or by definition id; callers pick the lookup that
     * matches the id they hold.
     */
    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * Collects outgoing targets only. The first pass uses relationships owned by the item's
     * container and maps each to every item of each container it links at container level. The
     * second pass uses the item's own relationships and maps each to the items it links at item
     * level. No subtype filtering is done here; callers filter afterwards.
     */
    public Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> findAssociatedItemVersions(
            ItemDefinitionVersion itemVersion) {
        // HashMultimap stores each relationship/item pair once, so an item reached through both
        // passes under the same relationship appears once.
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();
        ContainerDefinitionVersion containerVersion = itemVersion.getContainerDefinitionVersion();
        for (RelationshipDefinitionVersion relationshipVersion : containerVersion.findRelationshipDefinitionVersions()) {
            List<ContainerDefinitionVersion> associatedContainers =
                    _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(relationshipVersion,
                            AssociationType.CONTAINER_LEVEL_LINK);
            for (ContainerDefinitionVersion relatedContainerVersion : associatedContainers) {
                // A container-level link covers the whole target container, so every item in it is
                // recorded, whatever its subtype.
                for (ItemDefinitionVersion item : relatedContainerVersion.findItemDefinitionVersions()) {
                    result.put(relationshipVersion, item);
                }
            }
        }

        // Item-level relationships are resolved separately because their associations point at
        // items, not containers.
        for (RelationshipDefinitionVersion relationshipVersion : itemVersion.findRelationshipDefinitionVersions()) {
            List<ItemDefinitionVersion> associatedItems =
                    _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(relationshipVersion,
                            AssociationType.ITEM_LEVEL_LINK);
            for (ItemDefinitionVersion item : associatedItems) {
                result.put(relationshipVersion, item);
            }
        }

        return result;
    }

    /**
     * Adds the incoming side to findAssociatedItemVersions. Each relationship that points at the
     * item or its container, and passes the status filter, is mapped back to its owner. An owning
     * container contributes all of its items; an item parent contributes that item. For example,
     * relationship R owned by container C2 and pointing at this item's container yields R -> every
     * item of C2. The outgoing pairs are merged in at the end.
     */
    public Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion>
            findAllFromAndToAssociatedItemVersions(
                    ItemDefinitionVersion itemVersion) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();
        for (RelationshipDefinitionVersion relation : findAllAssociatedRelationships(itemVersion)) {
            ContainerDefinitionVersion container = relation.findOwnerContainerDefinitionVersion();
            // A relationship may have no owner container; it then adds only what its parent gives
            // below.
            if (container != null) {
                result.putAll(relation, container.findItemDefinitionVersions());
            }
            DefinitionVersion defVersion = relation.getParentDefinitionVersion();
            // Only an item parent is added here; any other kind of parent adds nothing in this
            // step.
            if (defVersion != null && defVersion instanceof ItemDefinitionVersion) {
                result.put(relation, (ItemDefinitionVersion) defVersion);
            }
        }
        // Outgoing pairs are merged last. A pair already present from the incoming side is kept
        // once.
        result.putAll(findAssociatedItemVersions(itemVersion));
        return result;
    }

    /**
     * Same as the one-argument form, then keeps only entries on this link type whose item subtype
     * matches either end of the link type.
     */
    public Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion>
            findAllFromAndToAssociatedItemVersions(ItemDefinitionVersion itemVersion,
                    LinkTypeDefinitionVersion linkType) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result =
                findAllFromAndToAssociatedItemVersions(itemVersion);
        return filterRelationshipsByLinkType(result, linkType);
    }

    /**
     * A null linkControl returns every incoming and outgoing pair unfiltered. Otherwise only pairs
     * matching one of its holders' link type and direction survive.
     */
    public Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion>
            findAllFromAndToAssociatedItemVersionsForLinkControl(
                    ItemDefinitionVersion itemVersion,
                    LinkControlDefinitionVersion linkControl) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result =
                findAllFromAndToAssociatedItemVersions(itemVersion);
        if (linkControl != null) {
            result = filterRelationshipsByLinkControlLinkTypes(result, linkControl);
        }
        return result;
    }

    /**
     * A link type is supported when either of its node type names exactly equals the subtype name
     * of at least one item in the container. For example, items of subtypes A and B make a link
     * type with ends A and X qualify, but not one with ends X and Y.
     */
    public Set<LinkTypeDefinitionVersion>
            findAllSupportedLinkTypesForContainer(ContainerDefinitionVersion containerVersion) {
        // The set removes repeated subtype names, so each link type is tested against distinct
        // names only.
        Set<String> subtypes = Sets.newHashSet(Collections2.transform(
                containerVersion.findItemDefinitionVersions(), ITEM_VERSION_TO_SUBTYPE));
        // Every known link type is scanned. The cost grows with the number of link types times a
        // constant-time set lookup.
        List<LinkTypeDefinitionVersion> linkTypeVersions = _linkTypeHelper.getAllLinkTypes();
        Set<LinkTypeDefinitionVersion> result = Sets.newHashSet();
        for (LinkTypeDefinitionVersion linkTypeVersion : linkTypeVersions) {
            if (subtypes.contains(linkTypeVersion.getItemTypeNode1())
                    || subtypes.contains(linkTypeVersion.getItemTypeNode2())) {
                result.add(linkTypeVersion);
            }
        }
        return result;
    }

    /**
     * Looks through every incoming and outgoing pair of item 1 for those whose item is item 2. It
     * records the relationship's link type with the directionality stored on that relationship,
     * without flipping it. The result is a map view of the multimap, and it is empty when the two
     * items are not connected.
     */
    public Map<LinkTypeDefinitionVersion, Collection<Directionality>> findAllConfiguredLinkTypesBetweenItems(
            ItemDefinitionVersion itemDefinitionVersion1, ItemDefinitionVersion itemDefinitionVersion2) {
        Multimap<LinkTypeDefinitionVersion, Directionality> linkTypes = HashMultimap.create();
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associations =
                findAllFromAndToAssociatedItemVersions(itemDefinitionVersion1);
        for (Map.Entry<RelationshipDefinitionVersion, ItemDefinitionVersion> entry : associations.entries()) {
            if (entry.getValue().equals(itemDefinitionVersion2)) {
                // The relationship stores a link type version id, so the version lookup is used,
                // not the definition lookup.
                LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeVersionByVersionId(
                        entry.getKey().getLinkTypeDefinitionVersionId());
                Directionality directionality = entry.getKey().getDirectionality();
                linkTypes.put(linkType, directionality);
            }
        }
        return linkTypes.asMap();
    }

    /**
     * Tries the outgoing side of node1 first. When node1 has no such relationship to node2, it
     * tries node2 toward node1 and inverts that answer with Directionality.getOppositeDirection,
     * so the result is always seen from node1. It returns null when neither side has a
     * relationship of this link type.
     */
    public Directionality getDirectionBetweenItems(ItemDefinitionVersion node1Item,
            ItemDefinitionVersion node2Item, LinkTypeDefinitionVersion linkType) {
        Directionality directionality = getDirectionBetweenItemsInternal(node1Item, node2Item, linkType);
        if (directionality == null) {
            directionality =
                    getDirectionBetweenItemsInternal(node2Item, node1Item, linkType);
            if (directionality != null) {
                directionality = Directionality.getOppositeDirection(directionality);
            }
        }
        return directionality;
    }

    /**
     * Only relationships reachable by findAssociatedItemVersions (owned by node1 or its container)
     * are searched. If several match, the iteration order of the HashMultimap decides which
     * directionality is returned.
     */
    private Directionality getDirectionBetweenItemsInternal(ItemDefinitionVersion node1Item,
            ItemDefinitionVersion node2Item, LinkTypeDefinitionVersion linkType) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associations =
                findAssociatedItemVersions(node1Item);
        for (Map.Entry<RelationshipDefinitionVersion, ItemDefinitionVersion> entry : associations.entries()) {
            RelationshipDefinitionVersion relationship = entry.getKey();
            // Link type ids are Long objects, so equals is used instead of ==.
            if (linkType.getId().equals(relationship.getLinkTypeDefinitionVersionId()) &&
                    entry.getValue().equals(node2Item)) {
                return relationship.getDirectionality();
            }
        }
        return null;
    }

    /**
     * Builds RelationshipInfo rows for every link type used in the container, both container-level
     * and item-level. Each row is then resolved back to a link type through its definition id. The
     * set keeps one entry per distinct link type.
     */
    public Set<LinkTypeDefinitionVersion>
            findAllConfiguredLinkTypesInsideContainer(ContainerDefinitionVersion containerDefinitionVersion) {
        Set<LinkTypeDefinitionVersion> configuredLinkTypes = Sets.newHashSet();
        List<RelationshipInfo> infos = getRelationshipInfosForAllLinkTypes(containerDefinitionVersion.getId());
        for (RelationshipInfo info : infos) {
            configuredLinkTypes.add(_linkTypeHelper
                    .getLinkTypeVersionByDefinitionId(info.getLinkDefinitionId()));
        }
        return configuredLinkTypes;
    }

    /**
     * Check if provided itemVersion is associated with provided linkType, either through its own
     * or its container's relationships, or through relationships pointing to it.
     *
     * @param itemVersion
     *            - ItemDefinitionVersion to check for association with linkType
     * @param linkType
     *            - LinkTypeDefinitionVersion to verify
     * @return true if provided itemVersion is linked to linkType
     */
    public boolean isItemDefnitionVersionAssociatedWithLinkType(ItemDefinitionVersion itemVersion,
            LinkTypeDefinitionVersion linkType) {
        // Owned relationships are checked first. Once one carries the link type's version id, the
        // service queries for incoming relationships are skipped.
        for (RelationshipDefinitionVersion hierarchyRelationship : findAllHierarchyRelationships(itemVersion)) {
            if (hierarchyRelationship.getLinkTypeDefinitionVersionId().equals(linkType.getId())) {
                return true;
            }
        }
        // Incoming relationships count only after the status filter in
        // findAllAssociatedRelationships.
        for (RelationshipDefinitionVersion associatedRelationship : findAllAssociatedRelationships(itemVersion)) {
            if (associatedRelationship.getLinkTypeDefinitionVersionId().equals(linkType.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find list of configured linkTypes that are connected to provided itemVersion and
     * directionality for it in the return value. Directionality is the direction of connection to
     * other item from the
     * provided <b>itemVersion</b> argument.
     *
     * @param itemVersion
     *            - ItemDefinitionVersion to find associated and configured linkTypes
     * @return list of configured linkTypes and directionality for provided <b>itemVersion</b>
     */
    public Map<LinkTypeDefinitionVersion, Collection<Directionality>>
            findAllConfiguredLinkTypesForItem(ItemDefinitionVersion itemVersion) {
        // The result may hold more than one directionality per link type. For example, an owned
        // relationship stored as NODE1_TO_NODE2 and an incoming one stored as NODE1_TO_NODE2 on
        // the same link type give that direction and its opposite.
        Multimap<LinkTypeDefinitionVersion, Directionality> result = HashMultimap.create();
        Set<RelationshipDefinitionVersion> allHierarchyRelationships =
                findAllHierarchyRelationships(itemVersion);
        Set<RelationshipDefinitionVersion> allAssociationRelationships =
                findAllAssociatedRelationships(itemVersion);

        // Owned relationships already describe the direction from this item's side, so their
        // directionality is stored as is.
        for (RelationshipDefinitionVersion hierarchyRelationship : allHierarchyRelationships) {
            Directionality directionality = hierarchyRelationship.getDirectionality();
            LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper
                    .getLinkTypeVersionByVersionId(hierarchyRelationship.getLinkTypeDefinitionVersionId());
            result.put(linkTypeDefinitionVersion, directionality);
        }

        for (RelationshipDefinitionVersion associatedRelationship : allAssociationRelationships) {
            Directionality directionality = associatedRelationship.getDirectionality();
            LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper
                    .getLinkTypeVersionByVersionId(associatedRelationship.getLinkTypeDefinitionVersionId());
            // An incoming relationship's directionality is stated from its owner's side, so it is
            // inverted to describe the link as seen from this item.
            result.put(linkTypeDefinitionVersion, Directionality.getOppositeDirection(directionality));
        }

        // asMap returns a view backed by the multimap, with a collection of directionalities per
        // link type.
        return result.asMap();
    }

    /**
     * Narrows findAllConfiguredLinkTypesForItem's logic to one link type: owned relationships keep
     * their stored directionality, incoming ones are inverted. The set is empty when the item is
     * not connected through that link type.
     */
    public Set<Directionality> getDirectionalityByItemAndLinkType(ItemDefinitionVersion itemVersion,
            LinkTypeDefinitionVersion linkType) {
        // Validate.notNull throws NullPointerException, so bad arguments fail before any
        // relationship query runs.
        Validate.notNull(itemVersion);
        Validate.notNull(linkType);
        Set<Directionality> directionalities = new HashSet<Directionality>();
        for (RelationshipDefinitionVersion hierarchyRelationship : findAllHierarchyRelationships(itemVersion)) {
            if (hierarchyRelationship.getLinkTypeDefinitionVersionId().equals(linkType.getId())) {
                directionalities.add(hierarchyRelationship.getDirectionality());
            }
        }

        for (RelationshipDefinitionVersion associatedRelationship : findAllAssociatedRelationships(itemVersion)) {
            if (associatedRelationship.getLinkTypeDefinitionVersionId().equals(linkType.getId())) {
                Directionality directionality = associatedRelationship.getDirectionality();
                directionalities.add(Directionality.getOppositeDirection(directionality));
            }
        }
        return directionalities;
    }

    /**
     * Union of relationships owned by the item's container and by the item itself. The set removes
     * any relationship returned by both.
     */
    private Set<RelationshipDefinitionVersion> findAllHierarchyRelationships(ItemDefinitionVersion itemVersion) {
        Set<RelationshipDefinitionVersion> allHierarchyRelationships = Sets.newHashSet();
        // Relationships owned by the item's container and by the item itself.
        Collection<RelationshipDefinitionVersion> containerRelationships =
                itemVersion.getContainerDefinitionVersion().findRelationshipDefinitionVersions();
        Collection<RelationshipDefinitionVersion> itemRelationships = itemVersion.findRelationshipDefinitionVersions();
        allHierarchyRelationships.addAll(containerRelationships);
        allHierarchyRelationships.addAll(itemRelationships);
        return allHierarchyRelationships;
    }

    /**
     * Gathers relationships of other definitions that point at the item (item-level) or at its
     * container (container-level). Both lists are filtered against the item's container, including
     * the item-level list, because status rules depend on the container's status.
     */
    private Set<RelationshipDefinitionVersion> findAllAssociatedRelationships(ItemDefinitionVersion itemVersion) {
        Set<RelationshipDefinitionVersion> allAssociationRelationships = Sets.newHashSet();
        ContainerDefinitionVersion parentContainer = itemVersion.getContainerDefinitionVersion();
        // Relationships of other definitions that point to this item
        List<RelationshipDefinitionVersion> associatedItemRelationships =
                _containerDefinitionService.findFromAssociatedDefinitionVersionsByAssociationType(itemVersion,
                        AssociationType.ITEM_LEVEL_LINK, RelationshipDefinitionVersion.class);
        // Relationships of other definitions that point to the item's container
        List<RelationshipDefinitionVersion> associatedContainerRelationships =
                _containerDefinitionService.findFromAssociatedDefinitionVersionsByAssociationType(parentContainer,
                        AssociationType.CONTAINER_LEVEL_LINK, RelationshipDefinitionVersion.class);
        // Inactive relationships pointing here are kept only when they belong to this same draft
        // container; see filterRelationshipsByStatus.
        allAssociationRelationships.addAll(
                filterRelationshipsByStatus(associatedContainerRelationships, parentContainer));
        allAssociationRelationships.addAll(filterRelationshipsByStatus(associatedItemRelationships, parentContainer));
        return allAssociationRelationships;
    }

    /**
     * Return list of relationships infos that are related to the provided itemVersion in context of
     * allAssociationRelationships.
     *
     * @param itemVersion
     *            - ItemDefinitionVersion
     * @return list of RelationshipInfo
     */
    public List<RelationshipInfo> getRelationshipInfosForItem(ItemDefinitionVersion itemVersion) {
        // Each incoming relationship produces rows whose owner is this item and its container. The
        // related items are the item definitions the relationship comes from, keeping only those
        // whose subtype fits the relationship's link type. The relationship's directionality is
        // passed on as stored, not inverted.
        Set<RelationshipDefinitionVersion> allAssociationRelationships =
                findAllAssociatedRelationships(itemVersion);
        List<RelationshipInfo> result = Lists.newArrayList();
        for (RelationshipDefinitionVersion relation : allAssociationRelationships) {
            Long linkTypeVersionId = relation.getLinkTypeDefinitionVersionId();
            List<ItemDefinitionVersion> relatedItemDefinitionVersions = Lists.newArrayList();
            // Only sources that are item versions become related items. A container source adds no
            // row here.
            for (DefinitionRelation definitionRelation : relation.getFromDefinitionRelations()) {
                DefinitionVersion fromDefinitionVersion = definitionRelation.getFromDefinitionVersion();
                if (fromDefinitionVersion instanceof ItemDefinitionVersion) {
                    relatedItemDefinitionVersions.add((ItemDefinitionVersion) fromDefinitionVersion);
                }
            }

            result.addAll(getRelationshipInfosFromItems(relatedItemDefinitionVersions,
                    itemVersion.getContainerDefinitionVersion(), itemVersion, linkTypeVersionId,
                    relation.getDirectionality()));
        }
        return result;
    }

    /**
     * Keeps every ACTIVE relationship. A non-active one is kept only when the given container is
     * DRAFT and the relationship lives in that same container, compared by id. For example, with
     * draft container 7, a draft relationship in container 7 is kept and one in container 9 is
     * dropped. With an active container 7, only ACTIVE relationships remain.
     */
    private List<RelationshipDefinitionVersion> filterRelationshipsByStatus(
            List<RelationshipDefinitionVersion> relationships, ContainerDefinitionVersion container) {
        List<RelationshipDefinitionVersion> result = Lists.newArrayList();
        for (RelationshipDefinitionVersion relation : relationships) {
            if (relation.getDefinitionVersionStatus().equals(DefinitionVersionStatus.ACTIVE)) {
                result.add(relation);
            } else if (container.getDefinitionVersionStatus().equals(DefinitionVersionStatus.DRAFT)) {
                ContainerDefinitionVersion parentContainer = relation.getContainerDefinitionVersion();
                if (parentContainer.getId().equals(container.getId())) {
                    result.add(relation);
                }
            }
        }
        return result;
    }

    /**
     * Passing null as the link type means no link-type filter when rows are built.
     */
    public List<RelationshipInfo> getRelationshipInfosForAllLinkTypes(long containerDefinitionVersionId) {
        ContainerDefinitionVersion container =
                _containerDefinitionService.getContainerDefinitionVersionById(containerDefinitionVersionId);
        return buildRelationshipInfoFromRelations(container, null);
    }

    /**
     * The link type id here is a version id; the resolved version filters rows in
     * buildRelationshipInfoFromRelations.
     */
    public List<RelationshipInfo> getRelationshipInfos(long containerDefinitionVersionId, long linkTypeVersionId) {
        ContainerDefinitionVersion container =
                _containerDefinitionService.getContainerDefinitionVersionById(containerDefinitionVersionId);
        LinkTypeDefinitionVersion linkTypeVersion = _linkTypeHelper.getLinkTypeVersionByVersionId(linkTypeVersionId);
        return buildRelationshipInfoFromRelations(container, linkTypeVersion);
    }

    /**
     * Filter relationships for provided itemDefinitionVersionId argument to find relationships used
     * specific linkType. Return only items, that are connected to provided item and support
     * specified linkType using filtered relationships.
     *
     * @param itemDefinitionVersionId
     *            - Long itemDefinitionVersionId
     * @param linkTypeVersionId
     *            - Long linkTypeVersionId
     * @return set of associated items supporting the linkType
     */
    public Set<ItemDefinitionVersion> findAssociatedItemVersionsByLinkType(long itemDefinitionVersionId,
            long linkTypeVersionId) {
        // Only the items are returned. An item reached through several relationships of this link
        // type appears once in the set.
        LinkTypeDefinitionVersion linkType = _linkTypeHelper
                .getLinkTypeVersionByVersionId(linkTypeVersionId);
        ItemDefinitionVersion item = _containerDefinitionService.getById(itemDefinitionVersionId,
                ItemDefinitionVersion.class);
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associatedItems =
                findAllFromAndToAssociatedItemVersions(item);
        return Sets.newHashSet(filterRelationshipsByLinkType(associatedItems, linkType)
                .values());
    }

    /**
     * linkTypeId is passed on as a link type version id. The fields of every associated item are
     * gathered into one set.
     */
    public Set<FieldDefinitionVersion> findAllAssociatedFieldsByLinkType(long itemDefinitionVersionId,
            long linkTypeId) {
        Set<FieldDefinitionVersion> result = Sets.newHashSet();
        Set<ItemDefinitionVersion> items = findAssociatedItemVersionsByLinkType(itemDefinitionVersionId,
                linkTypeId);
        for (ItemDefinitionVersion item : items) {
            for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
                result.add(field);
            }
        }
        return result;
    }

    /**
     * Loads the link control, takes the item that owns it, and filters that item's incoming and
     * outgoing pairs by the control's holders. The surviving items are then regrouped under their
     * own containers.
     */
    public Multimap<ContainerDefinitionVersion, ItemDefinitionVersion>
            findAllFromAndToAssociatedContainersAndItemsForLinkControl(Long linkControlVersionId) {
        Multimap<ContainerDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();
        LinkControlDefinitionVersion linkControlVersion = _containerDefinitionService
                .getById(linkControlVersionId, LinkControlDefinitionVersion.class);
        ItemDefinitionVersion parentItem = linkControlVersion.getParentItemDefinitionVersion();
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> assoicatedItems =
                findAllFromAndToAssociatedItemVersionsForLinkControl(parentItem,
                        linkControlVersion);
        // values() may repeat an item under several relationships; the HashMultimap keeps each
        // container/item pair once.
        for (ItemDefinitionVersion associatedItem : assoicatedItems.values()) {
            result.put(associatedItem.getContainerDefinitionVersion(), associatedItem);
        }
        return result;
    }

    public Map<ContainerDefinitionVersion, Collection<ItemDefinitionVersion>>
            findAssociatedContainersAndItemsForItemAndLinkType(Long itemDefinitionId, Long linkTypeVersionId) {

        Map<ContainerDefinitionVersion, Collection<ItemDefinitionVersion>> result = Maps.newHashMap();

        ItemDefinitionVersion fromItemVersion = _containerDefinitionService.getItemDefinitionVersionById(
                itemDefinitionId);
        ContainerDefinitionVersion fromContainerVersion = fromItemVersion.getContainerDefinitionVersion();

        // Rows cover the whole container of the given item: its container-level relationships and
        // those of every item in it, not only the given item's.
        List<RelationshipInfo> relationshipInfos = getRelationshipInfos(fromContainerVersion.getId(),
                linkTypeVersionId);

        LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeVersionByVersionId(
                linkTypeVersionId);
        // Container-level relations give a 'stub' without a related item;
        // item-level relations carry the related item.
        for (RelationshipInfo relationshipInfo : relationshipInfos) {
            ItemDefinitionVersion toItemDefinitionVersion = relationshipInfo.getRelatedItemDefinitionVersion();
            ContainerDefinitionVersion toContainerDefinitionVersion = relationshipInfo
                    .getRelatedContainerDefinitionVersion();
            Collection<ItemDefinitionVersion> containerItems;
            // A null related item marks a container-level row. The whole related container is then
            // offered, limited to items whose subtype fits the link type.
            if (toItemDefinitionVersion == null) {
                // stub - take all items of the related container that support the link type
                containerItems = filterItemsBySubType(
                        toContainerDefinitionVersion.findItemDefinitionVersions(), linkType);
            } else {
                // collect related items per related container
                containerItems = result.get(toContainerDefinitionVersion);
                // The first item-level row for a container starts a new set.
                if (containerItems == null) {
                    containerItems = Sets.newHashSet();
                }
                containerItems.add(toItemDefinitionVersion);
            }
            // For item-level rows the same collection is put back, so later rows for one container
            // add to one set.
            result.put(toContainerDefinitionVersion, containerItems);

        }

        return result;
    }

    /**
     * Links node1 to node2 through a relationship of the given link type and returns its display
     * link name. Node1 must exist, be a CONTAINER or ITEM, and be DRAFT. The validator checks
     * node2 and that both subtypes fit the link type, and the licensing checks run before anything
     * is changed. Node1 reuses its existing relationship for this link type or gets a new one. The
     * association to node2 is added only when missing, and node1 is persisted only if something
     * changed.
     */
    public String createRelationship(long linkTypeVersionId, long node1Id,
            long node2Id, String fromRoleName) {
        DefinitionVersion node1Version;
        DefinitionVersion node2Version;

        LinkTypeDefinitionVersion linkTypeVersion = _linkTypeHelper
                .getLinkTypeVersionByVersionId(linkTypeVersionId);
        // Validate.notNull throws NullPointerException with this message, before any node is
        // loaded.
        Validate.notNull(linkTypeVersion, "LinkType does not exist by id = " + linkTypeVersionId);
        node1Version = _containerDefinitionService.getById(node1Id, DefinitionVersion.class);
        // Node1 is checked before the validator uses it when judging node2.
        validateTargetVersion(node1Id, node1Version);
        node2Version = _containerDefinitionService.getById(node2Id, DefinitionVersion.class);
        _createRelationshipValidator.validateRelatedVersion(node2Id, node1Version,
                node2Version);

        _createRelationshipValidator.validateCorrespondenceOfSubtypesToLinkType(linkTypeVersion,
                node1Version, node2Version);

        // A licensing exception here leaves both definitions untouched, because every change comes
        // after this call.
        entitleRelationshipModification(node1Version, node2Version);

        // Each node1 has at most one relationship per link type. fromRoleName matters only when a
        // new one is created; an existing relationship keeps its directionality.
        RelationshipDefinitionVersion relationshipVersion = findOrCreateRelationshipVersion(
                node1Version,
                linkTypeVersion, fromRoleName);

        // Calling twice with the same arguments adds the association only once.
        boolean isRelationshipAlreadyConnectedToNode2 = isAssocationExist(relationshipVersion,
                node2Version);
        if (!isRelationshipAlreadyConnectedToNode2) {
            relationshipVersion.addRelatedDefinitionVersion(node2Version);
        }

        // Node1 is updated when the relationship is new (no id yet) or gained an association. For
        // example, a saved relationship already linked to node2 causes no update.
        if (isNode1Modified(relationshipVersion, isRelationshipAlreadyConnectedToNode2)) {
            _definitionVersionDao.update(node1Version);
        }
        // The container is marked not clean on every successful call, even when no association was
        // added.
        ContainerDefinitionVersion container = node1Version.getContainerDefinitionVersion();
        container.setClean(Boolean.FALSE);

        // Uses the relationship's own directionality, which for a reused relationship may not
        // match fromRoleName.
        return generateLinkName(linkTypeVersion, relationshipVersion.getDirectionality());
    }

    /**
     * A null id means the relationship has not been saved yet, so node1 must be written to persist
     * it.
     */
    private boolean isNode1Modified(RelationshipDefinitionVersion relationshipVersion,
            boolean isRelationshipAlreadyConnectedToNode2) {
        return relationshipVersion.getId() == null || !isRelationshipAlreadyConnectedToNode2;
    }

    /**
     * Matches on the association's target version id, so the same definition in another version
     * does not count as already linked.
     */
    private boolean isAssocationExist(
            RelationshipDefinitionVersion relationship, DefinitionVersion definitionVersion) {
        for (Association association : relationship.getAssociations()) {
            if (association.getToDefinitionVersionId().equals(definitionVersion.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cast is guarded by validateTargetVersion, which allows only container and item
     * definitions. The first relationship with a matching link type version id is reused.
     */
    private RelationshipDefinitionVersion findOrCreateRelationshipVersion(DefinitionVersion node1Version,
            LinkTypeDefinitionVersion linkTypeVersion, String fromRoleName) {
        Collection<RelationshipDefinitionVersion> node1RelationshipVersions =
                ((RelationshipDefinitionVersionSupportable) node1Version)
                        .findRelationshipDefinitionVersions();

        for (RelationshipDefinitionVersion relationshipVersion : node1RelationshipVersions) {
            if (relationshipVersion.getLinkTypeDefinitionVersionId().equals(
                    linkTypeVersion.getId())) {
                return relationshipVersion;
            }
        }
        // The new relationship is attached to node1 with no id, which makes isNode1Modified
        // request the update.
        RelationshipDefinitionVersion relationshipVersion = prepareRelationshipDefinitionVersion(
                linkTypeVersion, fromRoleName);
        ((RelationshipDefinitionVersionSupportable) node1Version)
                .addRelationshipDefinitionVersion(relationshipVersion);
        return relationshipVersion;
    }

    /**
     * Validate.notNull raises NullPointerException and Validate.isTrue raises
     * IllegalArgumentException. The message lists the allowed types CONTAINER and ITEM.
     */
    private void validateTargetVersion(long node1Id, DefinitionVersion node1Version) {
        Validate.notNull(node1Version, "DefinitionVersion for node1 does not exist by id = "
                + node1Id);
        DefinitionType targetDefinitionType = node1Version.getDefinition().getDefinitionType();
        Validate
                .isTrue(
                        (targetDefinitionType == DefinitionType.CONTAINER
                                || targetDefinitionType == DefinitionType.ITEM),
                        "Target definition type should belong to the following list of types: "
                                +
                                Arrays.asList(DefinitionType.CONTAINER, DefinitionType.ITEM));
        // Only a DRAFT version of node1 may gain relationships.
        Validate.isTrue(node1Version.getDefinitionVersionStatus() ==
                DefinitionVersionStatus.DRAFT,
                "Target definition version status must be " + DefinitionVersionStatus.DRAFT);
    }

    /**
     * Removes the link from node1 to node2 for one link type. Both nodes must exist and be both
     * ITEM or both CONTAINER. Node1 is replaced by the DRAFT version of its definition. Node2 is
     * replaced by the ACTIVE version of its definition, or the DRAFT version when
     * _definitionBeanUtil reports the same hierarchy for both. After licensing checks, the
     * association is removed. Then link-control holders for the link type are deleted from the
     * affected items.
     */
    public void deleteRelationship(long linkTypeVersionId, long node1Id, long node2Id) {
        LinkTypeDefinitionVersion linkTypeVersion = _linkTypeHelper
                .getLinkTypeVersionByVersionId(linkTypeVersionId);

        DefinitionVersion node1Version = _containerDefinitionService.getById(node1Id, DefinitionVersion.class);
        Validate.notNull(node1Version, "DefinitionVersion for node1 does not exist by id = " + node1Id);
        DefinitionVersion node2Version = _containerDefinitionService.getById(node2Id, DefinitionVersion.class);
        Validate.notNull(node2Version, "DefinitionVersion for node2 does not exist by id = " + node2Id);

        boolean isSameItemType = hasTheSameDefinitionType(node1Version, node2Version, DefinitionType.ITEM);
        boolean isSameContainerType = hasTheSameDefinitionType(node1Version, node2Version,
                DefinitionType.CONTAINER);
        Validate
                .isTrue(isSameItemType || isSameContainerType,
                        "Both definition versions must be of the same type. Current allowed " +
                                "types are ITEM and CONTAINER");

        // The caller may pass any version id of node1; the edit always targets the DRAFT version
        // of the same definition.
        DefinitionVersion fromVersion = getDefinitionVersionByStatusAndDefinitionId(
                node1Version, DefinitionVersionStatus.DRAFT);
        DefinitionVersionStatus targetAssociatedVersionStatus = DefinitionVersionStatus.ACTIVE;
        if (_definitionBeanUtil.isHierarchySameForDefinitions(node1Version, node2Version)) {
            targetAssociatedVersionStatus = DefinitionVersionStatus.DRAFT;
        }
        DefinitionVersion toVersion = getDefinitionVersionByStatusAndDefinitionId(
                node2Version, targetAssociatedVersionStatus);
        Validate.notNull(fromVersion, "DefinitionVersion for node1 in DRAFT status does not exist by id = "
                + node1Id);
        Validate.notNull(toVersion, "DefinitionVersion for node2 in ACTIVE status does not exist by id = "
                + node2Id);

        // Licensing is checked on the resolved versions, the ones actually changed, not on the ids
        // passed in.
        entitleRelationshipModification(fromVersion, toVersion);

        deleteRelationship(fromVersion, toVersion, linkTypeVersion);
        // Link-control cleanup runs even when node1 had no relationship of this link type.
        if (fromVersion instanceof ItemDefinitionVersion) {
            deleteLinkTypeFromLinkControl((ItemDefinitionVersion) fromVersion, linkTypeVersion);

        } else if (fromVersion instanceof ContainerDefinitionVersion) {
            // A container-level relationship may appear in link controls of any item in the
            // container, so each item is cleaned.
            ContainerDefinitionVersion containerDefinitionVersion = (ContainerDefinitionVersion) fromVersion;
            Collection<ItemDefinitionVersion> itemDefinitionVersions = containerDefinitionVersion
                    .findItemDefinitionVersions();
            for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
                deleteLinkTypeFromLinkControl(itemDefinitionVersion, linkTypeVersion);
            }
        }
    }

    /**
     * Walks views, then link controls, then holders. It deletes each holder whose link type
     * version id matches. Holders are chosen by link type alone, whatever associations the
     * relationship still keeps.
     */
    private void deleteLinkTypeFromLinkControl(ItemDefinitionVersion itemDefinitionVersion,
            LinkTypeDefinitionVersion linkTypeDefinitionVersion) {

        List<ViewDefinitionVersion> viewDefinitionVersions = itemDefinitionVersion.findViewDefinitionVersions();
        for (ViewDefinitionVersion viewDefinitionVersion : viewDefinitionVersions) {
            Set<LinkControlDefinitionVersion> linkControlDefinitionVersions = viewDefinitionVersion
                    .findLinkControlDefinitionVersions();
            for (LinkControlDefinitionVersion linkControlDefinitionVersion : linkControlDefinitionVersions) {

                Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions = linkControlDefinitionVersion
                        .getLinkTypeHolderDefinitionVersions();
                for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {

                    if (linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId().equals(
                            linkTypeDefinitionVersion.getId())) {

                        _definitionDeleteHelper
                                .deleteDefinitionVersionRecursively(linkTypeHolderDefinitionVersion);
                    }
                }
            }
        }
    }

    /**
     * The null key holds the owner container's own items whose subtype equals the owner subtype.
     * Every other key is a container, with its items of the subtype at the other end of the link
     * type, compared case-insensitively. For example, with ends A and B and owner subtype "a", the
     * other end is B, so containers are listed with their B items. Containers with no such item
     * are left out.
     */
    public Map<ContainerDefinitionVersion, Collection<ItemDefinitionVersion>> findAllowedContainersByLinkType(
            Long ownerContainerVersionId, DefinitionSubtype ownerDefinitionSubtype,
            LinkTypeDefinitionVersion linkTypeVersion) {

        Multimap<ContainerDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();

        List<ContainerDefinitionVersion> allActiveContainers = _containerDefinitionService
                .findByTypeAndStatus(DefinitionType.CONTAINER, DefinitionVersionStatus.ACTIVE,
                        -1, -1);

        ContainerDefinitionVersion ownerContainer = _containerDefinitionService
                .getContainerDefinitionVersionById(ownerContainerVersionId);

        // Subtype names are compared case-insensitively in this method, unlike the exact
        // comparisons used by the link-type filters.
        String ownerSubtypeName = ownerDefinitionSubtype.getName();
        String associatedSubtypeName = getAssociatedSubtypeName(linkTypeVersion, ownerSubtypeName);

        Collection<ItemDefinitionVersion> filteredItems = filterItemsBySubtypeName(
                ownerContainer.findItemDefinitionVersions(), ownerSubtypeName);

        if (!filteredItems.isEmpty()) {
            // HashMultimap accepts a null key, which separates the owner's own items from the
            // other containers.
            result.putAll(null, filteredItems);
        }

        for (ContainerDefinitionVersion activeContainer : allActiveContainers) {
            // The owner may be a draft. Its active counterpart is swapped for the given version,
            // so the caller's version is the one inspected. When both ends share the owner's
            // subtype and the owner has an active version, its items appear both under null and
            // under the owner container.
            ContainerDefinitionVersion containerVersion = replaceActiveVersionWithCurrentIfTheSame(
                    activeContainer, ownerContainer);
            filteredItems = filterItemsBySubtypeName(containerVersion.findItemDefinitionVersions(),
                    associatedSubtypeName);
            if (!filteredItems.isEmpty()) {
                result.putAll(containerVersion, filteredItems);
            }
        }

        return result.asMap();
    }

    /**
     * Matches by definition id, so any version of the same container definition is replaced by
     * currentContainer.
     */
    private ContainerDefinitionVersion replaceActiveVersionWithCurrentIfTheSame(
            ContainerDefinitionVersion activeContainer,
            ContainerDefinitionVersion currentContainer) {
        if (activeContainer.getDefinition().getId().equals(currentContainer.getDefinition().getId())) {
            return currentContainer;
        }
        return activeContainer;
    }

    private Collection<ItemDefinitionVersion> filterItemsBySubtypeName(
            Collection<ItemDefinitionVersion> items,
            String subtypeName) {
        Collection<ItemDefinitionVersion> result = Lists.newArrayList();
        for (ItemDefinitionVersion item : items) {
            if (subtypeName.equalsIgnoreCase(item.getDefinition().getDefinitionSubtype().getName())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the opposite end of the link type from the owner subtype. When the owner matches
     * neither end, node1's type is returned. For example, with ends A and B, owner "A" gives B,
     * and owners "B" or "C" give A.
     */
    private String getAssociatedSubtypeName(LinkTypeDefinitionVersion linkType,
            String ownerSubtypeName) {
        String itemTypeNode1 = linkType.getItemTypeNode1();
        String itemTypeNode2 = linkType.getItemTypeNode2();
        if (ownerSubtypeName.equalsIgnoreCase(itemTypeNode1)) {
            return itemTypeNode2;
        }
        return itemTypeNode1;
    }

    /**
     * True only when both versions have the given type, so an ITEM paired with a CONTAINER fails
     * for either type.
     */
    private boolean hasTheSameDefinitionType(DefinitionVersion node1DefinitionVersion,
            DefinitionVersion node2DefinitionVersion, DefinitionType definitionType) {
        return (node1DefinitionVersion.getDefinition().getDefinitionType() == definitionType)
                &&
                (node2DefinitionVersion.getDefinition().getDefinitionType() == definitionType);
    }

    /**
     * Removes every association of node1's relationship that targets node2's version. When exactly
     * one association is left and it is of type LINK_TYPE, the whole relationship is deleted
     * recursively. Any other single remaining association is logged and the relationship is kept.
     * Nothing happens when node1 has no relationship for the link type.
     */
    private void deleteRelationship(DefinitionVersion fromDefinitionVersion,
            DefinitionVersion toDefinitionVersion, LinkTypeDefinitionVersion linkTypeVersion) {

        RelationshipDefinitionVersion relationshipVersion = ((RelationshipDefinitionVersionSupportable) fromDefinitionVersion)
                .findRelationshipDefinitionVersion(linkTypeVersion);

        if (relationshipVersion != null) {
            Set<Association> associations = relationshipVersion.getAssociations();
            // The explicit iterator allows removing associations while traversing the set.
            Iterator<Association> iterator = associations.iterator();
            while (iterator.hasNext()) {
                Association association = iterator.next();

                if (association.getToDefinitionVersionId().equals(toDefinitionVersion.getId())) {
                    iterator.remove();
                }
            }

            // Relationship is empty -> delete it
            if (associations.size() == 1) {
                Association association = associations.iterator().next();

                // Only the link-type association may be the last one; any other type is logged and
                // the relationship stays.
                if (association.getAssociationType() == AssociationType.LINK_TYPE) {

                    _definitionDeleteHelper.deleteDefinitionVersionRecursively(relationshipVersion);
                } else {
                    LOG.error(
                            "RelationshipDefinitionVersion with ID={0} has only 1 association with " +
                                    "association type = {1}, which is not allowed. " +
                                    "Association toDefinitionVersion ID={2}",
                            relationshipVersion.getId(), association.getAssociationType(),
                            association.getToDefinitionVersionId());
                }
            }

            // The container is marked not clean whenever a relationship was found, even if no
            // association matched node2.
            ContainerDefinitionVersion container = fromDefinitionVersion
                    .getContainerDefinitionVersion();
            container.setClean(Boolean.FALSE);
        }
    }

    /**
     * ITEM maps to ItemDefinitionVersion and every other type to ContainerDefinitionVersion. This
     * is enough because callers accept only ITEM or CONTAINER nodes.
     */
    private DefinitionVersion getDefinitionVersionByStatusAndDefinitionId(
            DefinitionVersion nodeDefinitionVersion, DefinitionVersionStatus status) {
        Long nodeDefinitionId = nodeDefinitionVersion.getDefinition().getId();
        Class definitionSubclass;
        if (DefinitionType.ITEM == nodeDefinitionVersion.getDefinition().getDefinitionType()) {
            definitionSubclass = ItemDefinitionVersion.class;
        } else {
            definitionSubclass = ContainerDefinitionVersion.class;
        }
        return _containerDefinitionService
                .findDefinitionVersionByDefinitionIdAndStatus(nodeDefinitionId,
                        definitionSubclass, status);
    }

    /**
     * Builds a new, unsaved DRAFT relationship for the link type. Its definition gets a fresh UUID
     * used as guid and in the name "relationship_" plus that UUID. The version gets a second fresh
     * UUID as its own guid. Its directionality is derived from fromRoleName through LinkTypeUtil.
     * Nothing is persisted here, and the relationship has no id until saved.
     */
    public RelationshipDefinitionVersion prepareRelationshipDefinitionVersion(
            LinkTypeDefinitionVersion linkTypeVersion, String fromRoleName) {
        RelationshipDefinitionVersion rdv = new RelationshipDefinitionVersion();
        Definition definition = new Definition();

        String generateUuid = UuidUtils.generateUuid();
        String versionName = "relationship_" + generateUuid;

        definition.setName(versionName);
        definition.setDefinitionType(DefinitionType.RELATIONSHIP);
        definition.setGuid(generateUuid);

        DefinitionSubtype definitionSubtype = _definitionSubtypeFinder
                .getDefinitionSubtypeByName(linkTypeVersion.getExternalName());
        // The subtype object returned by the finder is itself changed to RELATIONSHIP before being
        // attached.
        definitionSubtype.setDefinitionType(DefinitionType.RELATIONSHIP);
        definition.setDefinitionSubtype(definitionSubtype);

        rdv.setDefinition(definition);
        rdv.setGuid(UuidUtils.generateUuid());
        rdv.setVersionName(versionName);
        rdv.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
        rdv.setLinkType(linkTypeVersion);

        Directionality directionality = LinkTypeUtil.getDirectionalityByRoleName(linkTypeVersion,
                fromRoleName);
        rdv.setDirectionality(directionality);
        return rdv;
    }

    /**
     * Keeps only items whose subtype matches either end of the link type and builds one row per
     * item. Each item's parent is cast to a container, so an item whose parent is not a container
     * fails with ClassCastException. Row order follows the HashSet built in filterItemsBySubType.
     */
    private List<RelationshipInfo> getRelationshipInfosFromItems(Collection<ItemDefinitionVersion> items,
            ContainerDefinitionVersion fromCdv, ItemDefinitionVersion fromIdv, Long linkTypeVersionId,
            Directionality directionality) {
        List<RelationshipInfo> result = Lists.newArrayList();
        LinkTypeDefinitionVersion linkType = _linkTypeHelper
                .getLinkTypeVersionByVersionId(linkTypeVersionId);
        for (ItemDefinitionVersion relatedItem : filterItemsBySubType(items, linkType)) {
            ContainerDefinitionVersion relatedContainer = (ContainerDefinitionVersion) relatedItem
                    .getParentDefinitionVersion();

            RelationshipInfo relationshipInfo = buildRelationshipInfo(fromCdv, relatedContainer,
                    fromIdv, relatedItem, linkType, directionality);
            result.add(relationshipInfo);
        }
        return result;
    }

    /**
     * Copies owner and related container, owner item and related item into a row. It then adds the
     * owner role for the directionality, the display link name, the link type's external name,
     * version id and definition id.
     */
    private RelationshipInfo buildRelationshipInfo(ContainerDefinitionVersion fromContainer,
            ContainerDefinitionVersion relatedContainer,
            ItemDefinitionVersion fromItem, ItemDefinitionVersion relatedItem,
            LinkTypeDefinitionVersion linkType, Directionality directionality) {
        RelationshipInfo relationshipInfo = new RelationshipInfo();
        relationshipInfo.setOwnerContainerDefinitionVersion(fromContainer);
        relationshipInfo.setRelatedContainerDefinitionVersion(relatedContainer);
        relationshipInfo.setOwnerItemDefinitionVersion(fromItem);

        // Container stub: no related item is set for container-level relations.
        if (fromItem == null) {
            relationshipInfo.setRelatedItemDefinitionVersion(null);
        } else {
            relationshipInfo.setRelatedItemDefinitionVersion(relatedItem);
        }

        // The role is the owner's role for this directionality, as LinkTypeUtil resolves it.
        String ownerRole = LinkTypeUtil.getRoleNameByDirection(linkType, directionality);
        relationshipInfo.setOwnerRoleName(ownerRole);
        relationshipInfo.setLinkName(generateLinkName(linkType, directionality));
        relationshipInfo.setLinkTypeName(linkType.getExternalName());
        relationshipInfo.setLinkTypeId(linkType.getId());
        // The link type's definition id is stored so rows can be resolved back with
        // getLinkTypeVersionByDefinitionId.
        relationshipInfo.setLinkDefinitionId(linkType.getDefinition().getId());
        return relationshipInfo;
    }

    /**
     * Create linkName for provided linkType using directionality: the external name of the
     * linkType followed by the role name in parentheses. It is used to show linkName for
     * related items.
     *
     * @param linkType
     * @param directionality
     * @return generated linkName
     */
    public String generateLinkName(LinkTypeDefinitionVersion linkType, Directionality directionality) {
        return linkType.getExternalName() + " (" + LinkTypeUtil.getRoleNameByDirection(linkType,
                directionality) + ")";
    }

    /**
     * Keeps entries whose relationship uses this link type version and whose item subtype equals
     * either end exactly (case-sensitive).
     */
    private Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion>
            filterRelationshipsByLinkType(Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> items,
                    LinkTypeDefinitionVersion linkType) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();
        for (Map.Entry<RelationshipDefinitionVersion, ItemDefinitionVersion> entry : items.entries()) {
            Long relatedLinkTypeId = entry.getKey().getLinkTypeDefinitionVersionId();
            if (linkType.getId().equals(relatedLinkTypeId)
                    && isSubtypeSupportedInLinkType(linkType, entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * The direction of a link-control holder picks the subtype the item must have. NODE1_TO_NODE2
     * requires the node2 type, NODE2_TO_NODE1 the node1 type, and UNDIRECTED on a symmetric link
     * the node2 type. For example, a holder with NODE2_TO_NODE1 on ends A and B keeps only items
     * of subtype A.
     */
    private Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion>
            filterRelationshipsByLinkType(Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> items,
                    LinkTypeDefinitionVersion linkType, Directionality direction,
                    LinkControlDefinitionVersion linkControlVersion) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();
        for (Map.Entry<RelationshipDefinitionVersion, ItemDefinitionVersion> entry : items.entries()) {
            Long relatedLinkTypeId = entry.getKey().getLinkTypeDefinitionVersionId();
            if (linkType.getId().equals(relatedLinkTypeId)) {
                // item is filtered by subtype as well.
                String itemSubtype = entry.getValue().getDefinition().getDefinitionSubtype().getName();
                String targetSubtype = null;
                if (direction == Directionality.NODE1_TO_NODE2) {
                    targetSubtype = linkType.getItemTypeNode2();
                } else if (direction == Directionality.NODE2_TO_NODE1) {
                    targetSubtype = linkType.getItemTypeNode1();
                } else if (direction == Directionality.UNDIRECTED
                        && linkType.getSymmetricLink()) {
                    targetSubtype = linkType.getItemTypeNode2();
                } else {
                    // Any other direction, such as UNDIRECTED on a non-symmetric link, fails. This
                    // happens only when an entry of this link type is actually present.
                    throw new IllegalArgumentException(
                            "Link control " + linkControlVersion.getId() + " is configured wrong way.");
                }

                if (targetSubtype.equals(itemSubtype)) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match against either end; an item of subtype "a" does not fit a link
     * type with end "A".
     */
    private boolean isSubtypeSupportedInLinkType(LinkTypeDefinitionVersion linkType,
            ItemDefinitionVersion item) {
        String itemSubtype = item.getDefinition().getDefinitionSubtype().getName();
        return linkType.getItemTypeNode1().equals(itemSubtype)
                || linkType.getItemTypeNode2().equals(itemSubtype);
    }

    /**
     * Union over all holders of the link control. Each holder keeps the entries on its link type
     * whose item matches its direction. An entry kept by two holders is stored once.
     */
    private Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion>
            filterRelationshipsByLinkControlLinkTypes(Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> items,
                    LinkControlDefinitionVersion linkControlDefinitionVersion) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();
        Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions = linkControlDefinitionVersion
                .getLinkTypeHolderDefinitionVersions();
        for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {
            Long linkTypeDefinitionVersionId = linkTypeHolderDefinitionVersion
                    .getLinkTypeDefinitionVersionId();
            LinkTypeDefinitionVersion linkType = _linkTypeHelper
                    .getLinkTypeVersionByVersionId(linkTypeDefinitionVersionId);
            result.putAll(filterRelationshipsByLinkType(items, linkType,
                    linkTypeHolderDefinitionVersion.getDirection(), linkControlDefinitionVersion));
        }
        return result;
    }

    /**
     * Returns a Guava filtered view over a fresh HashSet copy, so duplicates are dropped, order is
     * not kept and null items are excluded. Adding an item that fails the predicate to this view
     * throws IllegalArgumentException.
     */
    private Collection<ItemDefinitionVersion> filterItemsBySubType(
            Collection<ItemDefinitionVersion> items, final LinkTypeDefinitionVersion linkTypeVersion) {
        return Sets.filter(Sets.newHashSet(items), new Predicate<ItemDefinitionVersion>() {

            @Override
            public boolean apply(ItemDefinitionVersion item) {
                if (item != null) {
                    return isSubtypeSupportedInLinkType(linkTypeVersion, item);
                }

                return false;
            }
        });
    }

    private Collection<ItemDefinitionVersion> convertDefinitionVersionToItem(
            Set<DefinitionVersion> definitionVersions) {
        List<ItemDefinitionVersion> items = Lists.newArrayList();
        for (DefinitionVersion dv : definitionVersions) {
            items.add((ItemDefinitionVersion) dv);
        }
        return items;
    }

    /**
     * The link type is looked up by definition id and then used by its version id. Rows are built
     * for the from container and kept only when the related container's id equals the target id.
     * The list can repeat an item reached through several rows.
     */
    public List<ItemDefinitionVersion> findAssociatedItemsBetweenContainersByLinkType(
            Long fromContainerDefinitionVersionId,
            Long toContainerDefinitionVersionId, Long linkTypeDefinitionID) {

        LinkTypeDefinitionVersion linkType =
                _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeDefinitionID);
        List<ItemDefinitionVersion> retList = new ArrayList<ItemDefinitionVersion>();

        List<RelationshipInfo> infos =
                getRelationshipInfos(fromContainerDefinitionVersionId, linkType.getId());

        for (RelationshipInfo info : infos) {
            if (info.getRelatedContainerDefinitionVersion().getId()
                    .equals(toContainerDefinitionVersionId)) {

                if (info.getRelatedItemDefinitionVersion() == null) {
                    // Case when type of link is CONTAINER_LEVEL_LINK,
                    // and it does not linked to any item specifically
                    Collection<ItemDefinitionVersion> relatedItems =
                            info
                                    .getRelatedContainerDefinitionVersion()
                                    .findItemDefinitionVersions();
                    // A container-level row stands for every item of the related container that
                    // fits the link type.
                    retList.addAll(filterItemsBySubType(relatedItems, linkType));

                } else {
                    retList.add(info.getRelatedItemDefinitionVersion());
                }
            }

        }

        return retList;
    }

    /**
     * Related containers are collected through a set, so each appears once. The returned list
     * order is unspecified.
     */
    public List<ContainerDefinitionVersion> findAssociatedContainersByLinkType(
            long containerDefinitionVersionId, long linkTypeDefinitionID) {

        Set<ContainerDefinitionVersion> relatedContainers = Sets.newHashSet();
        LinkTypeDefinitionVersion linkType = _linkTypeHelper
                .getLinkTypeVersionByDefinitionId(linkTypeDefinitionID);
        List<RelationshipInfo> infos = getRelationshipInfos(containerDefinitionVersionId, linkType.getId());

        for (RelationshipInfo info : infos) {
            relatedContainers.add(info.getRelatedContainerDefinitionVersion());
        }

        return Lists.newArrayList(relatedContainers);
    }

    /**
     * Container-level rows come first, then the rows of each item in the container. A null
     * linkType includes every link type.
     */
    private List<RelationshipInfo> buildRelationshipInfoFromRelations(ContainerDefinitionVersion container,
            LinkTypeDefinitionVersion linkType) {
        List<RelationshipInfo> result = Lists.newArrayList();
        result.addAll(buildContainerLevelRelationshipInfos(container, linkType));

        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            result.addAll(buildItemLevelRelationshipInfos(item, linkType));
        }
        return result;
    }

    /**
     * For each container relationship on the wanted link type, one row is produced per container
     * it links at container level. A container yields a row only when at least one of its items
     * fits the link type. Because the owner item is null, the row's related item is null.
     */
    private List<RelationshipInfo> buildContainerLevelRelationshipInfos(ContainerDefinitionVersion container,
            LinkTypeDefinitionVersion originalLinkType) {
        List<RelationshipInfo> result = Lists.newArrayList();
        for (RelationshipDefinitionVersion relation : container.findRelationshipDefinitionVersions()) {
            Long linkTypeVersionId = relation.getLinkTypeDefinitionVersionId();
            if (originalLinkType != null && !originalLinkType.getId().equals(linkTypeVersionId)) {
                continue;
            }
            List<ContainerDefinitionVersion> relatedContainers =
                    _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(
                            relation, AssociationType.CONTAINER_LEVEL_LINK);

            for (ContainerDefinitionVersion relatedContainer : relatedContainers) {
                List<RelationshipInfo> suitableItems = getRelationshipInfosFromItems(
                        relatedContainer.findItemDefinitionVersions(),
                        container, null, linkTypeVersionId,
                        relation.getDirectionality());
                // With several suitable items, which one is kept depends on HashSet iteration
                // order; the row is used only as a container-level entry.
                if (!suitableItems.isEmpty()) {
                    // Only the first suitable item is kept per related container.
                    result.add(suitableItems.get(0));
                }

            }
        }
        return result;
    }

    /**
     * Uses findAllRelationshipDefinitionVersions on the item. It yields one row per item-level
     * target whose subtype fits the link type, with this item as owner.
     */
    private List<RelationshipInfo> buildItemLevelRelationshipInfos(ItemDefinitionVersion item,
            LinkTypeDefinitionVersion originalLinkType) {
        List<RelationshipInfo> result = Lists.newArrayList();
        for (RelationshipDefinitionVersion relation : item.findAllRelationshipDefinitionVersions()) {
            Long linkTypeVersionId = relation.getLinkTypeDefinitionVersionId();
            if (originalLinkType != null && !originalLinkType.getId().equals(linkTypeVersionId)) {
                continue;
            }
            List<ItemDefinitionVersion> relatedItemDefinitionVersions =
                    _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(
                            relation, AssociationType.ITEM_LEVEL_LINK);
            result.addAll(getRelationshipInfosFromItems(relatedItemDefinitionVersions,
                    item.getContainerDefinitionVersion(), item, linkTypeVersionId,
                    relation.getDirectionality()));
        }
        return result;
    }

    /**
     * The current user's CMDB flag is read once and applied to both ends, so both must pass before
     * any change is made.
     */
    private void entitleRelationshipModification(DefinitionVersion fromDefinition,
            DefinitionVersion toDefinition) {
        boolean canAccessCmdb = getCurrentUserSystemProfile().getCMDB().booleanValue();
        entitleDefinitionModification(fromDefinition, canAccessCmdb);
        entitleDefinitionModification(toDefinition, canAccessCmdb);
    }

    /**
     * A definition whose subtype is "CI" or "CMDB" (any case) needs CMDB access, else NOT_ENTITLED
     * is thrown before the license checks. A container then needs CONTAINER_DESIGN for its
     * subtype. An item needs CONTAINER_DESIGN for its parent's subtype and ITEM_DESIGN for its
     * own. For example, an item of subtype "ci" fails at once for a user without CMDB access.
     * Other definition types get only the CMDB check.
     */
    protected void entitleDefinitionModification(DefinitionVersion definitionVersion,
            boolean canAccessCmdb) {

        DefinitionType definitionType = definitionVersion.getDefinition().getDefinitionType();
        String subtypeName = definitionVersion.getDefinition().getDefinitionSubtype().getName();
        boolean canModifySubtypeCmdb = (!subtypeName.equalsIgnoreCase("CI")
                && !subtypeName.equalsIgnoreCase("CMDB"))
                || canAccessCmdb;
        if (!canModifySubtypeCmdb) {
            throw new LicensingServiceException(LicensingServiceErrorCode.NOT_ENTITLED,
                    new String[] { "CMDB" });
        }

        if (definitionType.equals(DefinitionType.CONTAINER)) {
            entitleModification(LicenseItemType.CONTAINER_DESIGN, subtypeName);
        }
        if (definitionType.equals(DefinitionType.ITEM)) {
            DefinitionVersion container = definitionVersion.getParentDefinitionVersion();
            entitleModification(LicenseItemType.CONTAINER_DESIGN, container
                    .getDefinition().getDefinitionSubtype().getName());
            entitleModification(LicenseItemType.ITEM_DESIGN, subtypeName);
        }
    }

    /**
     * Protected, so a subclass can replace the static EntitlementHelper check.
     */
    protected void entitleModification(LicenseItemType type, String... subtypes) {
        EntitlementHelper.validateEntitlementModification(type, subtypes);
    }

    /**
     * Protected, so a subclass can supply the profile instead of reading the current user.
     */
    protected SystemProfile getCurrentUserSystemProfile() {
        return UserUtils.getCurrentUserSystemProfile();
    }

    /**
     * Resolves the item and the link type by version id, then finds the item's link control for
     * that link type. The matching holder filters the item's incoming and outgoing pairs. The
     * resulting items are grouped by their own containers.
     */
    public Multimap<ContainerDefinitionVersion, ItemDefinitionVersion>
            findAllFromAndToAssociatedContainersAndItems(Long itemDefinitionVersionId,
                    Long linkTypeId) {
        Multimap<ContainerDefinitionVersion, ItemDefinitionVersion> result = HashMultimap.create();

        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                .getItemDefinitionVersionById(
                        itemDefinitionVersionId);
        LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper
                .getLinkTypeVersionByVersionId(linkTypeId);
        LinkControlDefinitionVersion linkControlDefinitionVersion = itemDefinitionVersion
                .findLinkControlDefinitionVersionByLinkType(
                        linkTypeDefinitionVersion);
                        
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> assoicatedItems =
                findAllFromAndToAssociatedItemVersionsForLinkControl(itemDefinitionVersion,
                    linkTypeDefinitionVersion,
                    linkControlDefinitionVersion);
        for (ItemDefinitionVersion associatedItem : assoicatedItems.values()) {
            result.put(associatedItem.getContainerDefinitionVersion(), associatedItem);
        }

        return result;
    }

    /**
     * Unlike the two-argument link-control variant, only a holder for the given link type is
     * applied. With a link control but no such holder, the result is empty.
     */
    private Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion>
            findAllFromAndToAssociatedItemVersionsForLinkControl(ItemDefinitionVersion itemDefinitionVersion,
                    LinkTypeDefinitionVersion linkTypeDefinitionVersion,
                    LinkControlDefinitionVersion linkControlDefinitionVersion) {
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> realtionToItem =
                findAllFromAndToAssociatedItemVersions(itemDefinitionVersion);
        // Without a link control, every incoming and outgoing pair is returned, unfiltered even by
        // link type.
        if (linkControlDefinitionVersion != null) {
            Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> result = HashMultimap
                    .create();
            Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions = linkControlDefinitionVersion
                    .getLinkTypeHolderDefinitionVersions();
            for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {
                Long linkTypeDefinitionVersionId = linkTypeHolderDefinitionVersion
                        .getLinkTypeDefinitionVersionId();
                if (linkTypeDefinitionVersionId.equals(linkTypeDefinitionVersion.getId())) {
                    result.putAll(filterRelationshipsByLinkType(realtionToItem,
                            linkTypeDefinitionVersion,
                            linkTypeHolderDefinitionVersion.getDirection(),
                            linkControlDefinitionVersion));
                    // Only the first holder for this link type is used.
                    break;
                }

            }
            return result;
        }
        return realtionToItem;
    }

}
