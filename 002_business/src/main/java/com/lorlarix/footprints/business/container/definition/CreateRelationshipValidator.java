/*
 * Checks that two definition versions may be joined by a relationship, failing through
 * commons-lang Validate or an IllegalArgumentException. validateRelatedVersion checks that node2
 * exists, has the expected status and has the same definition type as node1.
 * validateCorrespondenceOfSubtypesToLinkType checks the pair against the subtype names a link type
 * requires for its two ends, trying both node orders. The two public methods do not call each
 * other, so a caller that wants both checks must invoke both.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;

import java.util.Collection;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CreateRelationshipValidator {

    @Autowired
    private DefinitionBeanUtil _definitionBeanUtil;

    public void validateRelatedVersion(final long node2Id, final DefinitionVersion node1Version,
            final DefinitionVersion node2Version) {

        Validate.notNull(node2Version, "DefinitionVersion for node2 does not exist by id = " + node2Id);

        DefinitionVersionStatus targetAssociatedVersionStatus = DefinitionVersionStatus.ACTIVE;
        // Versions in the same hierarchy, as judged by DefinitionBeanUtil, must relate to a DRAFT
        // node2; otherwise node2 must be ACTIVE.
        if (_definitionBeanUtil.isHierarchySameForDefinitions(node1Version, node2Version)) {
            targetAssociatedVersionStatus = DefinitionVersionStatus.DRAFT;
        }

        Validate.isTrue(node2Version.getDefinitionVersionStatus() == targetAssociatedVersionStatus,
                "Related definition version status must be " + targetAssociatedVersionStatus);

        final DefinitionType targetDefinitionType = node1Version.getDefinition().getDefinitionType();
        final DefinitionType associatedDefinitionType = node2Version.getDefinition().getDefinitionType();

        // Status is checked before type, so a node2 failing both reports only the status message.
        Validate.isTrue(
                targetDefinitionType == associatedDefinitionType,
                "Both definition versions must be the same type. Current types are " + targetDefinitionType.name()
                        + " and " + associatedDefinitionType.name());
    }

    /**
     * Passes if node1 matches the first end and node2 the second, or the reverse. For example,
     * with ends A and B, an item of subtype B as node1 and a container holding an item of subtype
     * A as node2 fail the direct check but pass the reverse one.
     */
    public void validateCorrespondenceOfSubtypesToLinkType(LinkTypeDefinitionVersion linkTypeVersion,
            DefinitionVersion node1Version, DefinitionVersion node2Version) {
        boolean isSubtype1Found = isAnyItemFoundByTargetSubtype(linkTypeVersion.getItemTypeNode1(), node1Version);
        boolean isSubtype2Found = isAnyItemFoundByTargetSubtype(linkTypeVersion.getItemTypeNode2(), node2Version);
        // Try inverse node order
        boolean isReverseSubtype1Found = isAnyItemFoundByTargetSubtype(linkTypeVersion.getItemTypeNode2(), node1Version);
        boolean isReverseSubtype2Found = isAnyItemFoundByTargetSubtype(linkTypeVersion.getItemTypeNode1(), node2Version);

        if ((isSubtype1Found && isSubtype2Found) || (isReverseSubtype1Found && isReverseSubtype2Found)) {
            return;
        }

        throw new IllegalArgumentException(
                "The node1 and node2 does not correspond to the target link type requirements. Node1 type must be "
                        + linkTypeVersion.getItemTypeNode1() + " and node2 type "
                        + linkTypeVersion.getItemTypeNode2());
    }

    /**
     * An ITEM version is tested on its own. Any other version is cast to a container and matches
     * if any of its items has the subtype name, so a container with no items never matches and a
     * version that is not a container throws ClassCastException.
     */
    private boolean isAnyItemFoundByTargetSubtype(String subtypeName, DefinitionVersion node1Version) {

        Collection<ItemDefinitionVersion> item1Versions;
        if (node1Version.getDefinition().getDefinitionType() == DefinitionType.ITEM) {
            item1Versions = Sets.newHashSet((ItemDefinitionVersion) node1Version);
        } else {
            ContainerDefinitionVersion container1Version = (ContainerDefinitionVersion) node1Version;
            item1Versions = container1Version.findItemDefinitionVersions();
        }

        for (ItemDefinitionVersion itemVersion : item1Versions) {
            if (subtypeName.equals(itemVersion.getDefinition().getDefinitionSubtype().getName())) {
                return true;
            }
        }

        return false;
    }
}
