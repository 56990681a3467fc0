/*
 * Searches CIs for a ticket definition, lists the assets linked to a dynamic item, and links
 * devices by their ids. Linked items are returned as AggregateDynamicItem.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.SearchResult;

import java.util.List;

/**
 * Links between tickets and assets or CIs.
 */
public interface AssetManagementRelationsService {

    SearchResult searchCis(Long ticketDefinitionId, String searchValue, ApplicationUser user, int recordsPerItem, boolean ofTypeAsset);

    List<AggregateDynamicItem> getLinkedAssets(long sourceItemDefinitionVersionId, long sourceDynamicItemId, DependencyFilter filter);

    /**
     * The device ids are a primitive int array, unlike the Integer lists used elsewhere, so no
     * entry can be null.
     */
    List<AggregateDynamicItem> linkAssets(int[] deviceIds, String addedBy, Long containerDefinitionVersionId);
}
