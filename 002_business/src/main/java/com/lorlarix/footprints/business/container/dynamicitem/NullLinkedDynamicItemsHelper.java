/*
 * Serves undirected links by drawing on the forward and backward helpers. Only countLinks and
 * getSupportedDirections do real work: countLinks adds the two directional counts. The other
 * operations throw UnsupportedOperationException. mergeMap merges nested maps of sets.
 * CompositePagination splits one offset and limit window over two lists read back to back, where
 * the first list holds `middle` entries.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NullLinkedDynamicItemsHelper extends BasicLinkedDynamicItemsHelper {
    /**
     * Counts links in the node1-to-node2 direction for countLinks.
     */
    @Autowired
    private ForwardLinkedDynamicItemsHelper _forwardHelper;

    /**
     * Counts links in the opposite direction for countLinks.
     */
    @Autowired
    private BackwardLinkedDynamicItemsHelper _backwardHelper;


    /** {@inheritDoc} */
    @Override
    public List<DynamicItemLink> findLinks(final Long definitionId, final Long dynamicItemId, final Long linkTypeId, final int offset, final int limit) {
        NopUtils.unused(linkTypeId, dynamicItemId, definitionId, offset, limit);
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /** {@inheritDoc} */
    @Override
    public Set<Long> extractDefinitionIds(final List<DynamicItemLink> dynamicItemLinks) {
        NopUtils.unused(dynamicItemLinks);
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /** {@inheritDoc} */
    @Override
    public Map<Long, Multimap<Long, DynamicItemLink>> indexLinksByDefinitionAndDynamicItemIds(final List<DynamicItemLink> dynamicItemLinks) {
        NopUtils.unused(dynamicItemLinks);
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /** {@inheritDoc} */
    @Override
    public Multimap<Long, Long> indexDynamicItemsIdsByItemsVersion(final List<DynamicItemLink> dynamicItemLinks) {
        NopUtils.unused(dynamicItemLinks);
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /** {@inheritDoc} */
    @Override
    public Set<Directionality> getSupportedDirections() {
        return Sets.newHashSet(Directionality.UNDIRECTED);
    }

    /** {@inheritDoc} */
    @Override
    public int countLinks(final Long definitionId, final Long dynamicItemId, final Long linkTypeId) {
        // The total is the forward count plus the backward count, for example 3 + 4 = 7, with no
        // check for int overflow.
        int total = _forwardHelper.countLinks(definitionId, dynamicItemId, linkTypeId);
        total += _backwardHelper.countLinks(definitionId, dynamicItemId, linkTypeId);
        return total;
    }

    @Override
    public Map<ItemDefinitionVersion, Map<AggregateDynamicItem, Set<DynamicItemLink>>> prepareMapOfDynamicItemsByItemVersions(final Long definitionId, final long itemId,
                                                                                                                              final List<DynamicItemLink> dynamicItemLinks,
                                                                                                                              final DependencyFilter filter) {
        NopUtils.unused(definitionId, itemId, dynamicItemLinks, filter);
        throw new UnsupportedOperationException("Operation is not supported");
    }

    /**
     * Merges source into target in place and leaves source as it is. A key found only in source
     * has its value reference put into target as it stands. When a key is in both maps, Set values
     * are unioned into target's set and Map values are merged recursively. Any other value type
     * leaves target's value unchanged. For the union or recursive merge to work, target's value
     * must be a mutable collection of the same kind.
     */
    private <K, V> void mergeMap(final Map<K, V> target, final Map<K, V> source) {
        for (final Map.Entry<K, V> entry : source.entrySet()) {
            final K key = entry.getKey();
            if (target.containsKey(key)) {
                if (entry.getValue() instanceof Set) { // only works for Sets
                    ((Set) target.get(key)).addAll((Set) entry.getValue());
                } else if (entry.getValue() instanceof Map) { // only works for maps
                    mergeMap((Map) target.get(key), (Map) entry.getValue());
                }
            } else {
                target.put(key, entry.getValue());
            }
        }
    }

    /**
     * Fields that no branch sets keep 0. So a window that fits wholly in one part leaves the other
     * part at offset 0 and limit 0.
     */
    static class CompositePagination {
        private int _firstOffset;

        private int _secondOffset;

        private int _firstLimit;

        private int _secondLimit;

        CompositePagination(final int offset, final int limit, final int middle) {
            // If either input is -1, all four values are -1, which carries the sentinel to both
            // parts.
            if (offset == -1 || limit == -1) {
                _firstOffset = -1;
                _firstLimit = -1;
                _secondOffset = -1;
                _secondLimit = -1;
                return;
            }
            // The window ends before middle, so it falls wholly in the first part: offset 2, limit
            // 5, middle 10 gives first (2, 5).
            if (offset + limit < middle) {
                _firstOffset = offset;
                _firstLimit = limit;
            } else {
                // The window starts after middle, so it falls wholly in the second part: offset
                // 12, limit 5, middle 10 gives second (2, 5).
                if (offset > middle) {
                    _secondOffset = offset - middle;
                    _secondLimit = limit;
                } else {
                    // The window crosses or touches middle: offset 8, limit 5, middle 10 gives
                    // first (8, 2) and second (0, 3). When offset equals middle, the first limit
                    // is 0 and the whole limit goes to the second part.
                    _firstOffset = offset;
                    _firstLimit = middle - offset;

                    _secondOffset = 0;
                    _secondLimit = limit - _firstLimit;
                }
            }
        }

        public int getFirstOffset() {
            return _firstOffset;
        }

        public int getSecondOffset() {
            return _secondOffset;
        }

        public int getFirstLimit() {
            return _firstLimit;
        }

        public int getSecondLimit() {
            return _secondLimit;
        }
    }

}
