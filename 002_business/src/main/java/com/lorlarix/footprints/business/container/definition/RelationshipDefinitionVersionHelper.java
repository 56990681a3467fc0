/*
 * Works out which link type definition versions apply to item and container definition versions,
 * and in which directions, by gathering relationship definition versions. Hierarchy relationships
 * are the ones held by the item and by its container. Association relationships are the ones the
 * container definition service returns for the item through item-level links and for its container
 * through container-level links. Each relationship is turned into a link type through
 * LinkTypeHelper using its link type version id. Pair queries check the owner on one side and the
 * linked targets on the other, trying both orders, so item order does not matter. The only state
 * is the two injected collaborators.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RelationshipDefinitionVersionHelper {
    /**
     * Maps an item version to its definition's subtype name. A null item version gives an empty
     * string instead of throwing a NullPointerException inside the lazy transform.
     */
    private static final Function<ItemDefinitionVersion, String> ITEM_VERSION_TO_SUBTYPE = new Function<ItemDefinitionVersion, String>() {
        @Override
        public String apply(ItemDefinitionVersion from) {
            if (from != null) {
                return from.getDefinition().getDefinitionSubtype().getName();
            }
            return "";
        }
    };

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Takes the item version itself and uses its own container version. The returned map is the
     * multimap's asMap view: each link type maps to every distinct direction in which the item
     * takes part.
     */
    public Map<LinkTypeDefinitionVersion, Collection<Directionality>> findLinkTypesByItemDefinitionVersionId(ItemDefinitionVersion itemVersion) {
        ContainerDefinitionVersion containerVersion = itemVersion.getContainerDefinitionVersion();
        Multimap<LinkTypeDefinitionVersion, Directionality> result = findLinkTypeDefinitionVersionAndDirectionality(containerVersion, itemVersion);
        return result.asMap();
    }

    /**
     * Keys are link types and values are directions. HashMultimap drops repeated (link type,
     * direction) pairs but keeps both directions for one link type. For example, a hierarchy
     * relationship with direction D and an association relationship of the same link type with
     * direction D give D and its opposite.
     */
    private Multimap<LinkTypeDefinitionVersion, Directionality> findLinkTypeDefinitionVersionAndDirectionality(
            ContainerDefinitionVersion containerVersion, ItemDefinitionVersion itemVersion) {
        Multimap<LinkTypeDefinitionVersion, Directionality> result = HashMultimap.create();

        // container & item definition version Relationships
        Set<RelationshipDefinitionVersion> allHierarchyRelationships = findAllHierarchyRelationships(itemVersion, containerVersion);
        // xlink Relationships
        Set<RelationshipDefinitionVersion> allAssociationRelationships = findAllAssociatedRelationships(itemVersion, containerVersion);

        for (RelationshipDefinitionVersion hierarchyRelationship : allHierarchyRelationships) {
            Directionality directionality = hierarchyRelationship.getDirectionality();
            LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper.getLinkTypeVersionByVersionId(hierarchyRelationship
                    .getLinkTypeDefinitionVersionId());
            result.put(linkTypeDefinitionVersion, directionality);
        }

        for (RelationshipDefinitionVersion associatedRelationship : allAssociationRelationships) {
            Directionality directionality = associatedRelationship.getDirectionality();
            LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper.getLinkTypeVersionByVersionId(associatedRelationship
                    .getLinkTypeDefinitionVersionId());
            // Association relationships are stored from the other end's point of view, so their
            // direction is reversed to describe it from this item. getDirectionBetweenItems
            // reverses in the same way when it swaps node order.
            result.put(linkTypeDefinitionVersion, Directionality.getOppositeDirection(directionality));
        }

        return result;
    }

    /**
     * Takes the union of the link type keys over every item of the container. Container
     * relationships are found again for each item but fall into the same set. A container with no
     * item versions gives an empty set, even if the container has its own relationships.
     */
    public Set<LinkTypeDefinitionVersion> findAllLinkTypeDefinitionVersion(ContainerDefinitionVersion containerDefinitionVersion) {
        Collection<ItemDefinitionVersion> itemDefinitionVersions = containerDefinitionVersion.findItemDefinitionVersions();
        Set<LinkTypeDefinitionVersion> linkTypeDefinitionVersions = new HashSet<LinkTypeDefinitionVersion>();

        for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
            Multimap<LinkTypeDefinitionVersion, Directionality> multimap = findLinkTypeDefinitionVersionAndDirectionality(containerDefinitionVersion,
                    itemDefinitionVersion);
            // keys() is a multiset that repeats a link type once per direction, so the HashSet is
            // what removes the duplicates.
            linkTypeDefinitionVersions.addAll(multimap.keys());
        }

        return linkTypeDefinitionVersions;
    }

    /**
     * Matches by subtype name rather than by relationships. A link type is kept when either of its
     * node item types equals the subtype name of any item in the container. Example: items with
     * subtypes A and B, and a link type with nodes C and B, so the link type is included.
     */
    public Set<LinkTypeDefinitionVersion> findLinkTypesByContainerDefinitionVersionId(ContainerDefinitionVersion containerVersion) {
        // Copying into a HashSet evaluates the lazy transform once and removes repeated subtype
        // names.
        Set<String> subtypes = Sets.newHashSet(Collections2.transform(containerVersion.findItemDefinitionVersions(), ITEM_VERSION_TO_SUBTYPE));

        List<LinkTypeDefinitionVersion> linkTypeVersions = _linkTypeHelper.getAllLinkTypes();
        Set<LinkTypeDefinitionVersion> result = Sets.newHashSet();

        for (LinkTypeDefinitionVersion linkTypeVersion : linkTypeVersions) {
            if (subtypes.contains(linkTypeVersion.getItemTypeNode1()) || subtypes.contains(linkTypeVersion.getItemTypeNode2()))
                result.add(linkTypeVersion);
        }
        return result;
    }

    /**
     * Relationships from both items and their containers are pooled and then filtered by
     * isApplicable. Overlapping relationships can show up twice in the concatenation, but the
     * HashMultimap keeps one entry per pair. Directions are stored as they are, without reversal,
     * whichever item is the owner.
     */
    public Map<LinkTypeDefinitionVersion, Collection<Directionality>> findLinkTypes(ItemDefinitionVersion itemDefinitionVersion1, ItemDefinitionVersion itemDefinitionVersion2) {
        Collection<RelationshipDefinitionVersion> relationshipDefinitionVersions1 = collectItemRelationshipsIncludingItsContainer(itemDefinitionVersion1);
        Collection<RelationshipDefinitionVersion> relationshipDefinitionVersions2 = collectItemRelationshipsIncludingItsContainer(itemDefinitionVersion2);
        Iterable<RelationshipDefinitionVersion> combinedRelationDefinitionVersions = Iterables.concat(relationshipDefinitionVersions1, relationshipDefinitionVersions2);

        Multimap<LinkTypeDefinitionVersion, Directionality> linkTypes = HashMultimap.create();

        for (RelationshipDefinitionVersion relationshipDefinitionVersion : combinedRelationDefinitionVersions) {
            // The link type is looked up for every pooled relationship, including ones that
            // isApplicable later rejects.
            LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeVersionByVersionId(relationshipDefinitionVersion.getLinkTypeDefinitionVersionId());
            boolean isRelationshipDefinitionVersionApplicable = isApplicable(relationshipDefinitionVersion, itemDefinitionVersion1, itemDefinitionVersion2);
            if (isRelationshipDefinitionVersionApplicable) {
                Directionality directionality = relationshipDefinitionVersion.getDirectionality();
                linkTypes.put(linkType, directionality);
            }
        }

        return linkTypes.asMap();
    }

    /**
     * First looks for a relationship held by node1 that links to node2 and uses its direction as
     * it is. Only when that gives nothing or a null direction does it try node2 to node1 and
     * reverse the result. Returns null when neither order matches.
     */
    public Directionality getDirectionBetweenItems(ItemDefinitionVersion node1Item, ItemDefinitionVersion node2Item, LinkTypeDefinitionVersion linkType) {
        Directionality directionality = null;
        RelationshipDefinitionVersion relationship = findRealtionshipBetweenItems(node1Item, node2Item, linkType);
        if (relationship != null)
            directionality = relationship.getDirectionality();
        if (directionality == null) {
            relationship = findRealtionshipBetweenItems(node2Item, node1Item, linkType);
            if (relationship != null)
                directionality = Directionality.getOppositeDirection(relationship.getDirectionality());
        }
        return directionality;
    }

    /**
     * Searches only node1's hierarchy relationships with the given link type id. Targets are
     * compared by definition id, so any version of node2's definition counts as a match.
     * Item-level targets are checked before container-level ones. The first match is returned, and
     * the set's iteration order decides which one that is when several match.
     */
    public RelationshipDefinitionVersion findRealtionshipBetweenItems(ItemDefinitionVersion node1Item, ItemDefinitionVersion node2Item, LinkTypeDefinitionVersion linkType) {
        Set<RelationshipDefinitionVersion> node1Relationships = findAllHierarchyRelationships(node1Item, node1Item.getContainerDefinitionVersion());

        for (RelationshipDefinitionVersion relationship : node1Relationships) {
            if (relationship.getLinkTypeDefinitionVersionId().equals(linkType.getId())) {
                // at item level check if linked item is equal to node2Item

                List<ItemDefinitionVersion> itemDefinitionVersions = _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(relationship,
                        AssociationType.ITEM_LEVEL_LINK);
                for (ItemDefinitionVersion associatedItem : itemDefinitionVersions) {
                    if (node2Item.getDefinition().getId().equals(associatedItem.getDefinition().getId()))
                        return relationship;
                }

                // at container level check if node2Item's container is among the linked containers
                ContainerDefinitionVersion node2Container = node2Item.getContainerDefinitionVersion();
                List<ContainerDefinitionVersion> containerDefinitionVersions = _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(
                        relationship, AssociationType.CONTAINER_LEVEL_LINK);
                for (ContainerDefinitionVersion associatedContainer : containerDefinitionVersions) {
                    if (node2Container.getDefinition().getId().equals(associatedContainer.getDefinition().getId()))
                        return relationship;
                }
            }
        }
        return null;
    }

    /**
     * Same as the hierarchy set plus the item's item-level associated relationships. Unlike
     * findAllAssociatedRelationships, it leaves out container-level associations of the container.
     * Merging into a set removes overlaps.
     */
    private Collection<RelationshipDefinitionVersion> collectItemRelationshipsIncludingItsContainer(ItemDefinitionVersion itemVersion) {
        ContainerDefinitionVersion containerVersion = itemVersion.getContainerDefinitionVersion();
        Collection<RelationshipDefinitionVersion> containerRelationships = containerVersion.findRelationshipDefinitionVersions();
        Collection<RelationshipDefinitionVersion> itemRelationships = itemVersion.findRelationshipDefinitionVersions();
        List<RelationshipDefinitionVersion> associatedRelationships = _containerDefinitionService.findFromAssociatedDefinitionVersionsByAssociationType(itemVersion,
                AssociationType.ITEM_LEVEL_LINK, RelationshipDefinitionVersion.class);

        Set<RelationshipDefinitionVersion> allRelationships = Sets.newHashSet(containerRelationships);
        allRelationships.addAll(itemRelationships);
        allRelationships.addAll(associatedRelationships);
        return allRelationships;
    }

    /**
     * Find all hierarchy relationships, those that are from some container or item
     */
    private Set<RelationshipDefinitionVersion> findAllHierarchyRelationships(ItemDefinitionVersion itemVersion, ContainerDefinitionVersion containerVersion) {
        // Both collections are merged into a set, so a relationship returned by both container and
        // item counts once.
        Set<RelationshipDefinitionVersion> allHierarchyRelationships = Sets.newHashSet();
        Collection<RelationshipDefinitionVersion> containerRelationships = containerVersion.findRelationshipDefinitionVersions();
        Collection<RelationshipDefinitionVersion> itemRelationships = itemVersion.findRelationshipDefinitionVersions();
        allHierarchyRelationships.addAll(containerRelationships);
        allHierarchyRelationships.addAll(itemRelationships);
        return allHierarchyRelationships;
    }

    /**
     * Find all association relationships and they are associated from the given item or its container.
     */
    private Set<RelationshipDefinitionVersion> findAllAssociatedRelationships(ItemDefinitionVersion itemVersion, ContainerDefinitionVersion containerVersion) {
        // Container-level and item-level results are merged into one set. Callers cannot tell
        // which lookup a relationship came from.
        Set<RelationshipDefinitionVersion> allAssociationRelationships = Sets.newHashSet();
        List<RelationshipDefinitionVersion> associatedItemRelationships = _containerDefinitionService.findFromAssociatedDefinitionVersionsByAssociationType(itemVersion,
                AssociationType.ITEM_LEVEL_LINK, RelationshipDefinitionVersion.class);
        List<RelationshipDefinitionVersion> associatedContainerRelationships = _containerDefinitionService.findFromAssociatedDefinitionVersionsByAssociationType(
                containerVersion, AssociationType.CONTAINER_LEVEL_LINK, RelationshipDefinitionVersion.class);

        allAssociationRelationships.addAll(associatedContainerRelationships);
        allAssociationRelationships.addAll(associatedItemRelationships);

        return allAssociationRelationships;

    }

    /**
     * The relationship's own container-level flag picks the check, so a container-level
     * relationship is never tested against item targets.
     */
    private boolean isApplicable(RelationshipDefinitionVersion relationshipDefinitionVersion, ItemDefinitionVersion itemDefinitionVersion1, ItemDefinitionVersion itemDefinitionVersion2) {
        boolean isApplicable = false;
        if (relationshipDefinitionVersion.isContainerLevel()) {
            isApplicable = isApplicableContainerLevel(relationshipDefinitionVersion, itemDefinitionVersion1, itemDefinitionVersion2);
        } else {
            isApplicable = isApplicableItemLevel(relationshipDefinitionVersion, itemDefinitionVersion1, itemDefinitionVersion2);
        }
        return isApplicable;
    }

    private boolean isApplicableContainerLevel(RelationshipDefinitionVersion relationshipDefinitionVersion, ItemDefinitionVersion itemDefinitionVersion1,
            ItemDefinitionVersion itemDefinitionVersion2) {
        // Assumes each item's parent definition version is a container version. Any other parent
        // type throws ClassCastException.
        ContainerDefinitionVersion containerDefinitionVersion1 = (ContainerDefinitionVersion) itemDefinitionVersion1.getParentDefinitionVersion();
        ContainerDefinitionVersion containerDefinitionVersion2 = (ContainerDefinitionVersion) itemDefinitionVersion2.getParentDefinitionVersion();

        ContainerDefinitionVersion fromContainerDefinitionVersion = relationshipDefinitionVersion.findOwnerContainerDefinitionVersion();
        List<ContainerDefinitionVersion> toContainerDefinitionVersions = _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(
                relationshipDefinitionVersion, AssociationType.CONTAINER_LEVEL_LINK);
        // Symmetric: either container may be the owner as long as the other is among the linked
        // containers. Comparison uses version equality, not definition ids as
        // findRealtionshipBetweenItems does.
        return (fromContainerDefinitionVersion.equals(containerDefinitionVersion1) && toContainerDefinitionVersions.contains(containerDefinitionVersion2))
                || (fromContainerDefinitionVersion.equals(containerDefinitionVersion2) && toContainerDefinitionVersions.contains(containerDefinitionVersion1));
    }

    private boolean isApplicableItemLevel(RelationshipDefinitionVersion relationshipDefinitionVersion, ItemDefinitionVersion itemDefinitionVersion1,
            ItemDefinitionVersion itemDefinitionVersion2) {
        ItemDefinitionVersion fromItemDefinitionVersion = relationshipDefinitionVersion.findOwnerItemDefinitionVersion();
        List<ItemDefinitionVersion> toItemDefinitionVersions = _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(relationshipDefinitionVersion,
                AssociationType.ITEM_LEVEL_LINK);

        // Same symmetric test at item level. The owner must equal one item version exactly and the
        // other must appear among the item-level targets.
        return (fromItemDefinitionVersion.equals(itemDefinitionVersion1) && toItemDefinitionVersions.contains(itemDefinitionVersion2))
                || (fromItemDefinitionVersion.equals(itemDefinitionVersion2) && toItemDefinitionVersions.contains(itemDefinitionVersion1));
    }

    /**
     * Copies the item-level targets into a set, removing duplicates.
     */
    public Set<ItemDefinitionVersion> findRelatedItemDefinitionVersions(RelationshipDefinitionVersion relationship) {
        List<ItemDefinitionVersion> associatedItems = _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(relationship,
                AssociationType.ITEM_LEVEL_LINK);
        return Sets.newHashSet(associatedItems);
    }

    /**
     * Container-level counterpart of findRelatedItemDefinitionVersions, with the same duplicate
     * removal.
     */
    public Set<ContainerDefinitionVersion> findRelatedContainerDefinitionVersions(RelationshipDefinitionVersion relationship) {
        List<ContainerDefinitionVersion> associatedContainers = _containerDefinitionService.findAssociatedDefinitionVersionsByAssociationType(relationship,
                AssociationType.CONTAINER_LEVEL_LINK);
        return Sets.newHashSet(associatedContainers);
    }

    /**
     * Returns as soon as a hierarchy relationship matches the link type id. That means the service
     * lookups for association relationships run only when no hierarchy relationship matches.
     */
    public boolean isItemDefnitionVersionAssociatedWithLinkType(ItemDefinitionVersion itemVersion, LinkTypeDefinitionVersion linkType) {
        ContainerDefinitionVersion containerVersion = itemVersion.getContainerDefinitionVersion();

        Set<RelationshipDefinitionVersion> allHierarchyRelationships = findAllHierarchyRelationships(itemVersion, containerVersion);
        for (RelationshipDefinitionVersion hierarchyRelationship : allHierarchyRelationships) {
            if (hierarchyRelationship.getLinkTypeDefinitionVersionId().equals(linkType.getId()))
                return true;
        }

        // Association relationships count here regardless of direction. Only the link type id is
        // compared.
        Set<RelationshipDefinitionVersion> allAssociationRelationships = findAllAssociatedRelationships(itemVersion, containerVersion);
        for (RelationshipDefinitionVersion associatedRelationship : allAssociationRelationships) {
            if (associatedRelationship.getLinkTypeDefinitionVersionId().equals(linkType.getId()))
                return true;
        }

        return false;
    }

}
