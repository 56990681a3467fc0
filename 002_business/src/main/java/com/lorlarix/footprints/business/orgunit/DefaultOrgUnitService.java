/*
 * Builds org-unit field associations between item definitions and contact item definitions,
 * starting from a list of workspace profiles. The public method runs a fixed pipeline. It finds
 * the active lightweight container for each profile and keeps those of subtype WORKSPACE, CMDB or
 * SERVICE_PORTFOLIO. It then collects their relationships of five contact- or contract-related
 * link types and expands each relationship into item/contact definition pairs. A pair yields an
 * association for each org-unit field whose external name both definitions share. Batches are
 * merged without duplicates, and the result is sorted so the most recently created container comes
 * first. The only shared state is the injected definition service; each call builds its own lists.
 */
package com.lorlarix.footprints.business.orgunit;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.OrgUnitContactItemAssociation;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.ContainerType;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default service for organization units associations
 */
@Service
public class DefaultOrgUnitService implements OrgUnitService {
    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Override
    public List<OrgUnitContactItemAssociation> findOrgUnitContactItemAssociations(final List<WorkspaceProfile> workspaceProfiles) {
        // The steps must run in this order because each one consumes the previous result. An empty
        // profile list flows through as empty lists and returns an empty result.
        LOG.debug("Prepare org unit associations");
        final List<ContainerL> containers = findContainers(workspaceProfiles);
        final List<RelationshipInfo> containerRelationships = findContainerRelationships(containers);
        List<OrgUnitContactItemAssociation> orgUnitAssociations = prepareOrgUnitAssociations(containerRelationships);
        orgUnitAssociations = sortOrgUnitAssociationsByContainerCreateDateDesc(orgUnitAssociations);

        return orgUnitAssociations;
    }

    /**
     * Sorts in place by the creation time of the container definition version that owns each
     * association's contact item definition, latest first, and returns the same list. For example,
     * a contact definition in a container created later is placed before one from an earlier
     * container.
     */
    protected List<OrgUnitContactItemAssociation> sortOrgUnitAssociationsByContainerCreateDateDesc(List<OrgUnitContactItemAssociation> orgUnitAssociations) {
        orgUnitAssociations.sort((o1, o2) -> {
            final DateTime createdOn1 = o1.getContactItemDefinitionVersion().getContainerDefinitionVersion().getCreatedOn();
            final DateTime createdOn2 = o2.getContactItemDefinitionVersion().getContainerDefinitionVersion().getCreatedOn();
            // Joda's isEqual compares instants, so two times in different zones that denote the
            // same moment count as a tie and return 0.
            if (createdOn1.isEqual(createdOn2)) {
                return 0;
            }
            if (createdOn1.isAfter(createdOn2)) {
                return -1;
            }
            return 1;
        });
        return orgUnitAssociations;
    }

    /**
     * Each profile maps to at most one container. Profiles with no active container, a container
     * without a subtype, or a subtype outside the three listed are skipped. Two profiles with the
     * same definition id add that container twice, since no de-duplication happens here.
     */
    protected List<ContainerL> findContainers(final List<WorkspaceProfile> workspaceProfiles) {
        final List<ContainerL> containers = Lists.newArrayList();
        for (WorkspaceProfile profile : workspaceProfiles) {
            final Long definitionId = profile.getDefinitionId();
            final ContainerL lwoContainer = _containerDefinitionService.getLightweightContainerByDefinitionIdAndStatus(definitionId, DefinitionVersionStatus.ACTIVE);
            if (lwoContainer != null) {
                final DefinitionSubtype definitionSubtype = lwoContainer.getDefinition().getDefinitionSubtype();
                if (definitionSubtype != null) {
                    // The subtype is matched by comparing its name string with the enum constant
                    // names, not by enum identity.
                    if (ContainerType.WORKSPACE.name().equals(definitionSubtype.getName()) ||
                        ContainerType.CMDB.name().equals(definitionSubtype.getName()) ||
                        ContainerType.SERVICE_PORTFOLIO.name().equals(definitionSubtype.getName())) {

                        LOG.debug("Container definitionSubtype = " + definitionSubtype.getName());
                        LOG.debug("Container id = " + lwoContainer.getId());
                        LOG.debug("Container name = " + lwoContainer.getExternalName());

                        containers.add(lwoContainer);
                    }
                }
            }
        }
        return containers;
    }

    protected List<RelationshipInfo> findContainerRelationships(final List<ContainerL> containers) {
        final List<RelationshipInfo> containerRelationships = Lists.newArrayList();
        // The relationships are fetched unfiltered, so this set is what limits them to the five
        // contact- and contract-related link types. Any other link type is dropped.
        final Set<String> linkTypes = Sets.newHashSet(
            LinkTypeNameEnum.CONTACT_TO_CI.getName(),
            LinkTypeNameEnum.TICKET_TO_CONTACT.getName(),
            LinkTypeNameEnum.CONTACT_TO_SERVICE.getName(),
            LinkTypeNameEnum.CONTRACT_TO_CUSTOMER.getName(),
            LinkTypeNameEnum.CONTRACT_TO_PROVIDER.getName()
        );
        for (ContainerL container : containers) {
            // The service returns relationships for every link type of the container. The filter
            // below keeps only the matching ones, in service order.
            final List<RelationshipInfo> relatedItemDefinitionsForAllLinkTypes = _containerDefinitionService.getRelatedItemDefinitionsForAllLinkTypes(container.getId());
            for (RelationshipInfo relationshipInfo : relatedItemDefinitionsForAllLinkTypes) {
                if (linkTypes.contains(relationshipInfo.getLinkTypeName())) {
                    LOG.debug("Relationship link type name = " + relationshipInfo.getLinkTypeName());
                    containerRelationships.add(relationshipInfo);
                }
            }
        }
        return containerRelationships;
    }

    /**
     * Chooses between four expansions based on which side of the relationship names a specific
     * item definition version. When a side names no item definition, every item definition of that
     * side's container is used. For example, with no owner item and an owner container of three
     * items, three pairs are built against the related item.
     */
    protected List<OrgUnitContactItemAssociation> prepareOrgUnitAssociations(final List<RelationshipInfo> containerRelationships) {
        List<OrgUnitContactItemAssociation> orgUnitAssociations = Lists.newArrayList();
        for (RelationshipInfo relationshipInfo : containerRelationships) {
            //Both owner and related item definitions are known
            if (relationshipInfo.getRelatedItemDefinitionVersion() != null &&
                relationshipInfo.getOwnerItemDefinitionVersion() != null) {

                final List<OrgUnitContactItemAssociation> orgUnitContactItemAssociations = prepareOrgUnitAssociation(
                    relationshipInfo.getOwnerItemDefinitionVersion(),
                    relationshipInfo.getRelatedItemDefinitionVersion()
                );
                // The merged list must be reassigned because the merge may return a new list
                // rather than the one passed in.
                orgUnitAssociations = mergeOrgUnitAssociations(orgUnitAssociations, orgUnitContactItemAssociations);
            } else if (
                //Owner item against every item of the related container
                relationshipInfo.getRelatedItemDefinitionVersion() == null &&
                    relationshipInfo.getOwnerItemDefinitionVersion() != null) {

                // Only the related side is unknown here, so the owner item is paired with each
                // item definition of the related container.
                final ContainerDefinitionVersion addressBookItemDefinitionVersion = relationshipInfo.getRelatedContainerDefinitionVersion();
                final Collection<ItemDefinitionVersion> contactItemDefinitionVersions = addressBookItemDefinitionVersion.findItemDefinitionVersions();
                for (ItemDefinitionVersion contactItemDefinitionVersion : contactItemDefinitionVersions) {
                    final List<OrgUnitContactItemAssociation> orgUnitContactItemAssociations = prepareOrgUnitAssociation(
                        relationshipInfo.getOwnerItemDefinitionVersion(),
                        contactItemDefinitionVersion
                    );

                    orgUnitAssociations = mergeOrgUnitAssociations(orgUnitAssociations, orgUnitContactItemAssociations);
                }
            } else if (
                //Every item of the owner container against the related item
                relationshipInfo.getRelatedItemDefinitionVersion() != null) {

                // Only the owner side is unknown in this branch, because the owner-known cases
                // were handled above.
                final ContainerDefinitionVersion ownerContainerDefinitionVersion = relationshipInfo.getOwnerContainerDefinitionVersion();
                final Collection<ItemDefinitionVersion> itemDefinitionVersions = ownerContainerDefinitionVersion.findItemDefinitionVersions();
                for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
                    final List<OrgUnitContactItemAssociation> orgUnitContactItemAssociations = prepareOrgUnitAssociation(
                        itemDefinitionVersion,
                        relationshipInfo.getRelatedItemDefinitionVersion()
                    );

                    orgUnitAssociations = mergeOrgUnitAssociations(orgUnitAssociations, orgUnitContactItemAssociations);
                }
            } else {
                //Every item of the owner container against every item of the related container
                final ContainerDefinitionVersion addressBookItemDefinitionVersion = relationshipInfo.getRelatedContainerDefinitionVersion();
                final Collection<ItemDefinitionVersion> contactItemDefinitionVersions = addressBookItemDefinitionVersion.findItemDefinitionVersions();

                final ContainerDefinitionVersion ownerContainerDefinitionVersion = relationshipInfo.getOwnerContainerDefinitionVersion();
                final Collection<ItemDefinitionVersion> itemDefinitionVersions = ownerContainerDefinitionVersion.findItemDefinitionVersions();

                for (ItemDefinitionVersion contactItemDefinitionVersion : contactItemDefinitionVersions) {
                    for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
                        final List<OrgUnitContactItemAssociation> orgUnitContactItemAssociations = prepareOrgUnitAssociation(
                            itemDefinitionVersion,
                            contactItemDefinitionVersion
                        );

                        orgUnitAssociations = mergeOrgUnitAssociations(orgUnitAssociations, orgUnitContactItemAssociations);
                    }
                }
            }
        }
        return orgUnitAssociations;
    }

    protected List<OrgUnitContactItemAssociation> mergeOrgUnitAssociations(final List<OrgUnitContactItemAssociation> orgUnitAssociations, final List<OrgUnitContactItemAssociation> orgUnitContactItemAssociations) {
        // When the accumulator is empty, the batch is appended in place and the same list is
        // returned, with no de-duplication applied to this first batch.
        if (orgUnitAssociations.isEmpty()) {
            orgUnitAssociations.addAll(orgUnitContactItemAssociations);
            return orgUnitAssociations;
        } else {
            // After the first batch, a new list is built that keeps the first occurrence of each
            // entry, as judged by the association's equals, in encounter order.
            return Stream.concat(orgUnitAssociations.stream(), orgUnitContactItemAssociations.stream())
                .distinct()
                .collect(Collectors.toList());
        }
    }

    /**
     * The contact definition decides which fields are org-unit fields, and the item definition
     * only needs a field with the same external name. For example, contact org-unit fields
     * "Department" and "Site" against an item that has only "Department" yield one association.
     * The result is empty when nothing matches.
     */
    protected List<OrgUnitContactItemAssociation> prepareOrgUnitAssociation(ItemDefinitionVersion itemDefinitionVersion,
                                                                            ItemDefinitionVersion contactItemDefinitionVersion) {
        final List<OrgUnitContactItemAssociation> orgUnitAssociations = Lists.newArrayList();
        final Set<FieldDefinitionVersion> orgUnitFieldDefinitionVersions = contactItemDefinitionVersion.findOrgUnitFieldDefinitionVersions();
        for (FieldDefinitionVersion contactOrgUnitFieldDefinitionVersion : orgUnitFieldDefinitionVersions) {
            // The match is made on external name alone, so the item-side field need not itself be
            // flagged as an org-unit field.
            final FieldDefinitionVersion itemOrgUnitFieldDefinitionVersion = itemDefinitionVersion.findFieldByExternalName(contactOrgUnitFieldDefinitionVersion.getExternalName());
            if (itemOrgUnitFieldDefinitionVersion != null) {
                LOG.debug("Org unit field name = " + itemOrgUnitFieldDefinitionVersion.getExternalName());
                orgUnitAssociations.add(
                    new OrgUnitContactItemAssociation(
                        itemDefinitionVersion,
                        contactItemDefinitionVersion,
                        itemOrgUnitFieldDefinitionVersion,
                        contactOrgUnitFieldDefinitionVersion
                    )
                );
            }
        }
        return orgUnitAssociations;
    }
}
