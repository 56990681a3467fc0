/*
 * Supplies the backward variant of the linked-item helper: links are fetched by their target
 * definition, item and link type, and each link is then read from its from-side. The items it
 * reports are therefore the ones that point at the target. The inherited
 * prepareMapOfDynamicItemsByItemVersions calls extractDefinitionIds,
 * indexDynamicItemsIdsByItemsVersion and indexLinksByDefinitionAndDynamicItemIds on the same link
 * list, so all three must key on the same from-definition and from-item ids.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.Directionality;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BackwardLinkedDynamicItemsHelper extends BasicLinkedDynamicItemsHelper {
    /**
     * Keys a link by its source definition id; a null link maps to 0L instead of null.
     */
    private static final Function<DynamicItemLink, Long> LINK_TO_FROMDEFINITION_ID = new Function<DynamicItemLink, Long>() {
        @Override
        public Long apply(DynamicItemLink from) {
            if (from != null) {
                return from.getFromItemDefinitionId();
            }
            return 0L;
        }
    };
    /**
     * Keys a link by its source item id; a null link maps to 0L.
     */
    private static final Function<DynamicItemLink, Long> LINK_TO_FROMITEM_ID = new Function<DynamicItemLink, Long>() {
        @Override
        public Long apply(DynamicItemLink from) {
            if (from != null) {
                return from.getFromDynamicItemId();
            }
            return 0L;
        }
    };

    /**
     * Turns the links of one definition into a mutable multimap keyed by source item id. Copying
     * the Guava index into a HashMultimap also collapses links that are equal to each other. A
     * null collection yields null.
     */
    private static final Function<Collection<DynamicItemLink>, Multimap<Long, DynamicItemLink>>
            LINKS_TO_MULTIMAP = new Function<Collection<DynamicItemLink>, Multimap<Long, DynamicItemLink>>() {
        @Override
        public Multimap<Long, DynamicItemLink> apply(Collection<DynamicItemLink> dynamicItemLinks) {
            if (dynamicItemLinks != null) {
                return HashMultimap.create(Multimaps.index(dynamicItemLinks, LINK_TO_FROMITEM_ID));
            }
            return null;
        }
    };
    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;

    /**
     * The offset and limit are passed straight to the DAO without any checks here.
     */
    @Override
    public List<DynamicItemLink> findLinks(Long definitionId, Long dynamicItemId,
                                           Long linkTypeId, int offset, int limit) {
        return _dynamicItemLinkDao.findAllByTargetDefinitionAndDynamicItemAndLinkType(definitionId, dynamicItemId,
                linkTypeId, offset, limit);
    }

    @Override
    public int countLinks(Long definitionId, Long dynamicItemId, Long linkTypeId) {
        return _dynamicItemLinkDao.countAllByTargetDefinitionAndDynamicItemAndLinkType(definitionId, dynamicItemId,
                linkTypeId);
    }

    @Override
    public Set<Long> extractDefinitionIds(List<DynamicItemLink> dynamicItemLinks) {
        // Collecting into a set removes repeats, so links L1 and L2 from definition 5 and L3 from
        // definition 7 give {5, 7}.
        return Sets.newHashSet(Collections2.transform(dynamicItemLinks, LINK_TO_FROMDEFINITION_ID));
    }

    @Override
    public Map<Long, Multimap<Long, DynamicItemLink>> indexLinksByDefinitionAndDynamicItemIds(
            List<DynamicItemLink> dynamicItemLinks) {
        // Groups the links by source definition first; in the same example this gives 5 to [L1,
        // L2] and 7 to [L3].
        Multimap<Long, DynamicItemLink> linksByDefinitionIds = Multimaps.index(dynamicItemLinks,
                LINK_TO_FROMDEFINITION_ID);
        // transformValues is a lazy view, so copying it into a HashMap applies LINKS_TO_MULTIMAP
        // once per definition and detaches the result. If L1 and L3 come from item 10 and L2 from
        // item 11, the result is 5 to {10: L1, 11: L2} and 7 to {10: L3}.
        return Maps.newHashMap(Maps.transformValues(linksByDefinitionIds.asMap(), LINKS_TO_MULTIMAP));
    }

    @Override
    public Multimap<Long, Long> indexDynamicItemsIdsByItemsVersion(List<DynamicItemLink> dynamicItemLinks) {
        // A HashMultimap keeps each definition and item id pair once, so several links from the
        // same item count as one entry, e.g. 5 to {10, 11}.
        Multimap<Long, Long> itemVersionIdsToDynamicItemIds = HashMultimap.create();
        for (DynamicItemLink itemLink : dynamicItemLinks) {
            itemVersionIdsToDynamicItemIds.put(
                    itemLink.getFromItemDefinitionId(),
                    itemLink.getFromDynamicItemId()
            );
        }
        return itemVersionIdsToDynamicItemIds;
    }

    @Override
    public Set<Directionality> getSupportedDirections() {
        // A new mutable set is built on each call, so a caller may change it without affecting
        // later calls.
        return Sets.newHashSet(Directionality.NODE2_TO_NODE1);
    }
}
