/*
 * Finds and indexes item links followed forward, from a source item to its target items. findLinks
 * and countLinks pass the source definition, item and link type straight to the DAO. The other
 * methods regroup a list of links that has already been loaded, keying on the target definition id
 * and the target item id. The static functions are the key extractors these groupings share.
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
public class ForwardLinkedDynamicItemsHelper extends BasicLinkedDynamicItemsHelper {
    /**
     * Gives the target definition id of a link, used as the grouping key; a null link maps to 0.
     */
    private static final Function<DynamicItemLink, Long> LINK_TO_TODEFINITION_ID = new Function<DynamicItemLink, Long>() {
        @Override
        public Long apply(final DynamicItemLink from) {
            if (from != null) {
                return from.getToItemDefinitionId();
            }
            return 0L;
        }
    };
    /**
     * Gives the target item id of a link, used to build the inner index; a null link maps to 0.
     */
    private static final Function<DynamicItemLink, Long> LINK_TO_TOITEM_ID = new Function<DynamicItemLink, Long>() {
        @Override
        public Long apply(final DynamicItemLink from) {
            if (from != null) {
                return from.getToDynamicItemId();
            }
            return 0L;
        }
    };
    /**
     * Turns one group of links into a mutable HashMultimap keyed by target item id, which
     * collapses equal duplicate links under the same id; a null group gives null.
     */
    private static final Function<Collection<DynamicItemLink>, Multimap<Long, DynamicItemLink>> LINKS_TO_MULTIMAP = new Function<Collection<DynamicItemLink>, Multimap<Long, DynamicItemLink>>() {
        @Override
        public Multimap<Long, DynamicItemLink> apply(final Collection<DynamicItemLink> dynamicItemLinks) {
            if (dynamicItemLinks != null) {
                return HashMultimap.create(Multimaps.index(dynamicItemLinks, LINK_TO_TOITEM_ID));
            }
            return null;
        }
    };
    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;

    /** {@inheritDoc} */
    @Override
    public List<DynamicItemLink> findLinks(final Long definitionId, final Long dynamicItemId, final Long linkTypeId, final int offset, final int limit) {
        return _dynamicItemLinkDao.findAllBySourceDefinitionAndDynamicItemAndLinkType(definitionId, dynamicItemId, linkTypeId, offset, limit);
    }

    /** {@inheritDoc} */
    @Override
    public int countLinks(final Long definitionId, final Long dynamicItemId, final Long linkTypeId) {
        return _dynamicItemLinkDao.countAllBySourceDefinitionAndDynamicItemAndLinkType(definitionId, dynamicItemId, linkTypeId);
    }

    /** {@inheritDoc} */
    @Override
    public Set<Long> extractDefinitionIds(final List<DynamicItemLink> dynamicItemLinks) {
        // Equal target definition ids collapse, so five links into two definitions give a set of
        // two ids.
        return Sets.newHashSet(Collections2.transform(dynamicItemLinks, LINK_TO_TODEFINITION_ID));
    }

    /** {@inheritDoc} */
    @Override
    public Map<Long, Multimap<Long, DynamicItemLink>> indexLinksByDefinitionAndDynamicItemIds(final List<DynamicItemLink> dynamicItemLinks) {
        // Links A (definition 5, item 1), B (5, 2) and C (7, 1) give {5: {1: [A], 2: [B]}, 7: {1:
        // [C]}}.
        final Multimap<Long, DynamicItemLink> linksByDefinitionIds = Multimaps.index(dynamicItemLinks, LINK_TO_TODEFINITION_ID);
        // transformValues is a lazy view; copying it into a HashMap applies the function once per
        // definition and returns a mutable map.
        return Maps.newHashMap(Maps.transformValues(linksByDefinitionIds.asMap(), LINKS_TO_MULTIMAP));
    }

    /** {@inheritDoc} */
    @Override
    public Multimap<Long, Long> indexDynamicItemsIdsByItemsVersion(final List<DynamicItemLink> dynamicItemLinks) {
        // Keyed by the target definition id; the HashMultimap keeps each definition and item pair
        // once, however many links repeat it.
        final Multimap<Long, Long> itemVersionIdsToDynamicItemIds = HashMultimap.create();
        for (final DynamicItemLink itemLink : dynamicItemLinks) {
            itemVersionIdsToDynamicItemIds.put(itemLink.getToItemDefinitionId(), itemLink.getToDynamicItemId());
        }
        return itemVersionIdsToDynamicItemIds;
    }

    @Override
    public Set<Directionality> getSupportedDirections() {
        // Only the node1-to-node2 direction is handled here, and each call returns a new set.
        return Sets.newHashSet(Directionality.NODE1_TO_NODE2);
    }
}
