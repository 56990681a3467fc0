package com.lorlarix.footprints.business.container.dynamicitem;

import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the links of a dynamic item for a given link type, with offset/limit paging. Each
 * implementation reports through getSupportedDirections which link directions it serves.
 */
public interface LinkedDynamicItemsHelper {
    /** find links */
    List<DynamicItemLink> findLinks(Long definitionId, Long dynamicItemId, Long linkTypeId, int offset, int limit);

    /** count links */
    int countLinks(Long definitionId, Long dynamicItemId, Long linkTypeId);

    /** extract definitions ids */
    Set<Long> extractDefinitionIds(List<DynamicItemLink> dynamicItemLinks);

    /** Indexes the given dynamicItemLinks by the definition Id and then associates by destination dynamic item */
    Map<Long, Multimap<Long, DynamicItemLink>> indexLinksByDefinitionAndDynamicItemIds(List<DynamicItemLink> dynamicItemLinks);

    /** Indexes the ids of the dynamic items associated to linkage (as either source or destination) by the id of the item version */
    Multimap<Long, Long> indexDynamicItemsIdsByItemsVersion(List<DynamicItemLink> dynamicItemLinks);

    /** Link directions supported by this helper */
    Set<Directionality> getSupportedDirections();

    /** prepare by item Versions */
    Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> prepareMapOfDynamicItemsByItemVersions(Long definitionId, long itemId, List<DynamicItemLink> dynamicItemLinks, DependencyFilter filter);

    /** get active definitions by definitions ids */
    Map<Long, DefinitionVersion> getActiveDefinitionVersionsByDefinitionId(Set<Long> definitionIds);
}
