/*
 * Builds an impact-analysis grid that starts at one dynamic item and walks its item links outward,
 * one level per pass, until the requested depth runs out. Each pass runs one SQL query against the
 * link table for every link touching the previous level's items. It matches each link to its
 * parent, loads the unseen items at the far end in batches per definition, and adds a row for each
 * to the result builder with the link's direction. Three pieces of state are shared across passes:
 * the builder, which remembers every item already added, a map of items whose links were already
 * queried, and a per-request cache of directionality for each pair of definitions plus link type.
 */
package com.lorlarix.footprints.business.container.dynamicitem.analysis;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.assignment.AssignmentHelper;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.converter.ObjectToWebValueConverter;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Component
public class DefaultImpactAnalysisProcessor implements ImpactAnalysisProcessor {

    private static final Log LOG = LogFactory.getLog();

    private static final String EQUALS = " = ";
    private static final String AND = " AND ";

    /**
     * Link table queried directly through JDBC; each row joins one from item and one to item
     * through a link type version.
     */
    private static final String LINK_TABLE_NAME = "item_reln";

    private static final String FROM_ITEM_ID = "from_item_id";
    private static final String FROM_ITEM_DEFINITON_ID = "from_item_defn_id";
    private static final String LINK_TYPE_ID = "link_type_defn_ver_id";
    private static final String TO_ITEM_ID = "to_item_id";
    private static final String TO_ITEM_DEFINITION_ID = "to_item_defn_id";
    private static final String RELATION_ID = "item_reln_id";

    /**
     * Holds the same column name as FROM_ITEM_DEFINITON_ID; this constant is used when building
     * the query, the other when reading rows.
     */
    private static final String FROM_ITEM_DEFN_ID = "from_item_defn_id";

    @Autowired
    private ObjectToWebValueConverter _objectToWebConverter;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private AssignmentHelper _assignmentHelper;

    @Autowired
    private RelationshipHelper _relationshipHelper;

    /**
     * Filled lazily by getDatabaseVendorType and then reused for every later query.
     */
    private DatabaseVendorType _vendorType;

    /**
     * Built from the injected data source in setDataSource and used only by getItemLinks.
     */
    private JdbcTemplate _jdbcTemplate;

    private DatabaseVendorType getDatabaseVendorType() {
        if(_vendorType == null) {
            _vendorType = _dataAccessService.getDatabaseProvider().getDatabaseVendorType();
        }
        return _vendorType;
    }

    @Autowired
    @Qualifier("dataSource")
    public void setDataSource(DataSource dataSource) {
        _jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * The root goes in at level 0, and then each recursive pass lowers depth by one. For example,
     * depth 2 adds levels 1 and 2, and the third call, with depth 0, does nothing.
     */
    @Override
    public SearchResult asGrid(long dynamicItemId, long itemDefinitionVersionId, int depth) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("asGrid: dynamicItemId = {0}, itemDefinitionVersionId = {1}, depth = {2}", new Object[] {
                dynamicItemId, itemDefinitionVersionId, depth});
        }
        // Maps a definition id to the ids of items whose links have already been queried, so no
        // item is expanded twice.
        Map<Long, List<Long>> processedLinks = Maps.newHashMap();

        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(
            itemDefinitionVersionId, ItemDefinitionVersion.class);

        ImpactAnalysisResultBuilder builder = new ImpactAnalysisResultBuilder(_objectToWebConverter, _assignmentHelper);
        AggregateDynamicItem dynamicItem = _containerDynamicItemService.getById(itemDefinitionVersionId, dynamicItemId,
            DynamicItemDependencies.GRID.getFilter());

        // Returns null when the user may see no fields of the root's definition; then no rows are
        // added and no levels are walked.
        ItemInfo root = retrieveItemInfo(dynamicItem, itemDefinitionVersion, builder, null, 0, null, false);
        if(root != null) {
            // Created per call, so directions are resolved at most once per request for each from
            // definition, to definition and link type.
            Map<DirectionKey, Directionality> directionalityCache = Maps.newHashMap();
            getNextItemLevelRecursively(builder, Lists.newArrayList(root), depth, 1, processedLinks, directionalityCache);
        }

        return builder.build();
    }

    /**
     * Handles one level per call, then recurses with depth lowered by one and depthLevel raised by
     * one. The first loop gathers far-end items that the builder has not seen, so they can be
     * loaded in a single batch per definition. The second loop turns each link into a row or
     * reuses the item already added.
     */
    private void getNextItemLevelRecursively(ImpactAnalysisResultBuilder builder, Collection<ItemInfo> upperLevel, int depth,
            int depthLevel, Map<Long, List<Long>> processedLinks, Map<DirectionKey, Directionality> directionalityCache) {
        if(needNextLevelProcessing(depth)) {
            // A TreeMap keyed by link id, so the next level's parents come in ascending link
            // order. If two links reach the same item, it appears twice here; the processed filter
            // on the next level drops the second copy.
            Map<Long, ItemInfo> relatedItems = Maps.newTreeMap();

            Multimap<Long, Long> dynamicItemsForLoad = HashMultimap.create();
            Set<Entry<DynamicItemLink, ItemInfo>> entrySet = sortItemLinksByLinkAge(upperLevel, processedLinks);
            for(Entry<DynamicItemLink, ItemInfo> entry : entrySet) {

                ItemInfo rawItemInfo = createRawItemInfo(entry.getKey(), entry.getValue());

                // Check if this item already presented in upper levels
                ItemInfo nextItem = builder.getItemInfo(rawItemInfo.getItemDefinitionId(), rawItemInfo.getDynamicItemId());

                // Items already added at an upper level are not loaded again; they are reused in
                // the second loop.
                if(nextItem == null) {
                    dynamicItemsForLoad.put(rawItemInfo.getItemDefinitionId(), rawItemInfo.getDynamicItemId());
                }
            }

            Multimap<ItemDefinitionVersion, AggregateDynamicItem> loadedDynamicItems = loadDynamicItemInBatch(dynamicItemsForLoad);

            Map<Long, ItemDefinitionVersion> definitionToItemMap = Maps.newHashMap();
            Map<Pair<Long, Long>, AggregateDynamicItem> definitionIdDynamicItemIdOfLinkedItemMap =
                Maps.newHashMap();
            groupdDefinitionVersionAndItemsById(definitionToItemMap, definitionIdDynamicItemIdOfLinkedItemMap,
                loadedDynamicItems, depthLevel);

            for(Entry<DynamicItemLink, ItemInfo> entry : entrySet) {
                ItemInfo rawItemInfo = createRawItemInfo(entry.getKey(), entry.getValue());

                ItemDefinitionVersion itemDefinitionVersion = definitionToItemMap.get(rawItemInfo.getItemDefinitionId());
                AggregateDynamicItem dynamicItem = definitionIdDynamicItemIdOfLinkedItemMap.get(new Pair<Long, Long>(rawItemInfo
                    .getItemDefinitionId(), rawItemInfo.getDynamicItemId()));

                // The definition map is filled only from items loaded at this level. So a link is
                // skipped when its definition has no active version, or when nothing of that
                // definition was newly loaded, which includes targets that already sit in the
                // builder.
                if(itemDefinitionVersion == null) {
                    continue; //TODO: log error.
                }

                // Looked up again because an earlier entry in this same loop may already have
                // added this item.
                ItemInfo nextItem = builder.getItemInfo(rawItemInfo.getItemDefinitionId(), rawItemInfo.getDynamicItemId());
                if(nextItem == null) {
                    nextItem = retrieveItemInfo(dynamicItem, itemDefinitionVersion, builder, entry.getValue(),
                        depthLevel, entry.getKey().getLinkTypeId(), isForwardLink(entry.getValue(), entry.getKey(),
                            directionalityCache));
                    // A null result means the user may see no fields of that definition; the
                    // builder counts the item as forbidden and it is not expanded further.
                    if(nextItem == null) {
                        builder.increaseForbiddenCount(rawItemInfo.getDynamicItemId(), rawItemInfo.getItemDefinitionId());
                        continue;
                    }
                }

                // Items already present are still added as parents for the next level; isProcessed
                // then filters out any whose links were already queried.
                relatedItems.put(entry.getKey().getId(), nextItem);
            }

            getNextItemLevelRecursively(builder, relatedItems.values(), depth - 1, depthLevel + 1, processedLinks,
                directionalityCache);
        }
    }

    /**
     * Indexes the loaded items in two ways: definition id to the active version it was loaded
     * with, and the pair of definition id and item id to the item.
     */
    private void groupdDefinitionVersionAndItemsById(Map<Long, ItemDefinitionVersion> definitionToItemMap,
            Map<Pair<Long, Long>, AggregateDynamicItem> idTiDynamicItemMap,
            Multimap<ItemDefinitionVersion, AggregateDynamicItem> loadedDynamicItems, long depthLevel) {
        NopUtils.unused(depthLevel);
        for(Entry<ItemDefinitionVersion, AggregateDynamicItem> entry : loadedDynamicItems.entries()) {
            Long itemDefinitionId = entry.getKey().getItemDefinitionId();
            definitionToItemMap.put(itemDefinitionId, entry.getKey());
            idTiDynamicItemMap.put(new Pair<Long, Long>(itemDefinitionId, entry.getValue().getId()), entry.getValue());
        }

    }

    /**
     * Adds a grid row only if the current user has at least one permitted field on the definition,
     * and registers the item in the builder so later levels can find it. When linkId is null, as
     * for the root, the direction and link names stay null.
     */
    private ItemInfo retrieveItemInfo(AggregateDynamicItem dynamicItem,
            ItemDefinitionVersion itemDefinitionVersion, ImpactAnalysisResultBuilder builder,
            ItemInfo parent, int depthLevel, Long linkId, boolean forwardLink) {
        ItemInfo itemInfo = null;

        List<?> filter = SecurityUtils.getCurrentUserItemFieldsPermissions(itemDefinitionVersion);
        if(!filter.isEmpty()) {
            itemInfo = new ItemInfo();
            long itemDefinitionVersionId = itemDefinitionVersion.getId();

            itemInfo.setDynamicItemId(dynamicItem.getId());
            itemInfo.setItemDefinitionId(itemDefinitionVersion.getDefinition().getId());
            itemInfo.setItemDefinitionVersionId(itemDefinitionVersionId);

            String directionName = null;
            String linkName = null;
            Directionality directionType = null;
            if(linkId != null) {
                LinkTypeDefinitionVersion link = _containerDefinitionService.getById(linkId, LinkTypeDefinitionVersion.class);
                // A forward link shows node 2's name with NODE1_TO_NODE2; otherwise node 1's name
                // with NODE2_TO_NODE1.
                if(forwardLink) {
                    directionName = link.getNode2Name();
                    directionType = Directionality.NODE1_TO_NODE2;
                } else {
                    directionName = link.getNode1Name();
                    directionType = Directionality.NODE2_TO_NODE1;
                }
                linkName = link.getExternalName();
            }

            ContainerDefinitionVersion containerDefinitionVersion = itemDefinitionVersion.getContainerDefinitionVersion();
            builder.addColumns(itemDefinitionVersion);
            builder.addRow(containerDefinitionVersion, itemDefinitionVersion, dynamicItem, parent, depthLevel, linkId,
                directionName, linkName, directionType);

            builder.setItemInfo(itemDefinitionVersion.getDefinition().getId(), dynamicItem.getId(), itemInfo);
        }

        return itemInfo;
    }

    /**
     * Returns the links touching the not-yet-processed items of the upper level, paired with their
     * parent and ordered by ascending link id. A link whose two ends are both in the level yields
     * only one entry.
     */
    private Set<Entry<DynamicItemLink, ItemInfo>> sortItemLinksByLinkAge(Collection<ItemInfo> upperLevel,
            final Map<Long, List<Long>> processedLinks) {
        // Ordering compares only link ids, so links with equal ids count as one key.
        Map<DynamicItemLink, ItemInfo> links = Maps.newTreeMap(new Comparator<DynamicItemLink>() {
            @Override
            public int compare(DynamicItemLink o1, DynamicItemLink o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });

        // Removes items from the passed collection in place. Because isProcessed marks each item
        // it lets through, it also records that this level's items are now expanded.
        CollectionUtils.filter(upperLevel, new Predicate<ItemInfo>() {
                @Override
                public boolean evaluate(ItemInfo object) {
                    return !isProcessed(processedLinks, object);
                }
            });

        // Skips the query when every item was already processed; an empty set then makes the next
        // recursive pass produce no items.
        if(!upperLevel.isEmpty()) {
            String query = buildItemLinkQuery(upperLevel);
            Collection<DynamicItemLink> dynamicLinks = getItemLinks(query);
            links.putAll(mapLinks(dynamicLinks, upperLevel));
        }

        return links.entrySet();
    }

    /**
     * Returns true if the item was seen before; otherwise it records the item and returns false,
     * so calling it twice with the same item gives false, then true.
     */
    private boolean isProcessed(final Map<Long, List<Long>> processedLinks, ItemInfo itemInfo) {
        List<Long> processedItems =  processedLinks.get(itemInfo.getItemDefinitionId());
        if(processedItems != null) {
            if(processedItems.contains(itemInfo.getDynamicItemId()) ) {
                return true;
            }
            processedItems.add(itemInfo.getDynamicItemId());
        } else {
            processedLinks.put(itemInfo.getItemDefinitionId(), Lists.newArrayList(itemInfo.getDynamicItemId()));
        }

        return false;
    }

    /**
     * Picks the end of the link opposite the parent. For example, for a link from definition 5,
     * item 10 to definition 7, item 20, parent (5, 10) gives (7, 20), and parent (7, 20) gives (5,
     * 10).
     */
    private ItemInfo createRawItemInfo(DynamicItemLink link, ItemInfo parent) {
        NopUtils.unused(parent);
        Long dynamicItemId = null;

        boolean forwardLink = link.getFromDynamicItemId().equals(parent.getDynamicItemId()) &&
            link.getFromItemDefinitionId() == parent.getItemDefinitionId();

        long itemDefinitionId;
        if(forwardLink) {
            dynamicItemId = link.getToDynamicItemId();
            itemDefinitionId = link.getToItemDefinitionId();
        } else {
            dynamicItemId = link.getFromDynamicItemId();
            itemDefinitionId = link.getFromItemDefinitionId();
        }

        ItemInfo rawItemInfo = new ItemInfo();
        rawItemInfo.setItemDefinitionId(itemDefinitionId);
        rawItemInfo.setDynamicItemId(dynamicItemId);

        return rawItemInfo;
    }

    private Collection<DynamicItemLink> getItemLinks(String query) {
        return _jdbcTemplate.query(query, new DynamicItemLinkMapper());
    }

    /**
     * Resolves the directionality of the link's two definitions and link type through the
     * relationship helper, caching it, and combines it with which end the parent is on. The result
     * drives which node name and direction retrieveItemInfo writes.
     */
    private boolean isForwardLink(ItemInfo ii, DynamicItemLink link,
            Map<DirectionKey, Directionality> directionalityCache) {
        NopUtils.unused(ii);
        Directionality directionality;
        DirectionKey key = new DirectionKey(link.getFromItemDefinitionId(), link.getToItemDefinitionId(),
            link.getLinkTypeId());

        // The containsKey check means a null direction is cached too, so the three service lookups
        // run once per key.
        directionality = directionalityCache.get(key);
        if(directionality == null && !directionalityCache.containsKey(key)) {
            //TODO: Should be discussed: findActiveVersion or getById.
            ItemDefinitionVersion node1Item = _containerDefinitionService.findActiveVersionByDefinitionId(
                link.getFromItemDefinitionId());
            ItemDefinitionVersion node2Item = _containerDefinitionService.findActiveVersionByDefinitionId(
                link.getToItemDefinitionId());
            LinkTypeDefinitionVersion linkType = _containerDefinitionService.getById(link.getLinkTypeId(),
                LinkTypeDefinitionVersion.class);

            directionality = _relationshipHelper.getDirectionBetweenItems(node1Item, node2Item, linkType);
            directionalityCache.put(key, directionality);
        }

        // For example, with the parent on the from end and direction NODE1_TO_NODE2, this returns
        // false; with the parent on the to end and the same direction, it returns true.
        boolean forwardLink = link.getFromDynamicItemId().equals(ii.getDynamicItemId()) &&
            link.getFromItemDefinitionId() == ii.getItemDefinitionId();
        if(!forwardLink) {
            return Directionality.NODE1_TO_NODE2 == directionality;
        } else {
            return Directionality.NODE1_TO_NODE2 != directionality;
        }
    }

    private boolean needNextLevelProcessing(int depth) {
        return depth > 0;
    }

    /**
     * Runs one findByIds call per definition id, using that definition's active version.
     * Definitions without an active version are left out, and their links are then skipped by the
     * caller.
     */
    private Multimap<ItemDefinitionVersion, AggregateDynamicItem> loadDynamicItemInBatch(Multimap<Long, Long> dynamicItemsForLoad) {
        //TODO: Not support history mode get detail.
        Multimap<ItemDefinitionVersion, AggregateDynamicItem> loadedDynamicItems = HashMultimap.create();
        for(Long itemDefinitionId : dynamicItemsForLoad.keySet()) {
            ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(
                itemDefinitionId);
            if(itemDefinitionVersion != null) {
                loadedDynamicItems.putAll(itemDefinitionVersion,
                    _containerDynamicItemService.findByIds(itemDefinitionVersion, DynamicItemDependencies.GRID.getFilter(),
                        Sets.newHashSet(dynamicItemsForLoad.get(itemDefinitionId)), true));
            }
        }

        return loadedDynamicItems;
    }

    /**
     * Pairs each link with the upper-level item at one of its ends. The from end is checked first,
     * so when both ends are parents the from item wins. Links touching no parent are dropped.
     */
    private Map<DynamicItemLink, ItemInfo> mapLinks(Collection<DynamicItemLink> dynamicLinks, Collection<ItemInfo> parrents) {
        Map<DynamicItemLink, ItemInfo> result = Maps.newHashMap();

        // Two-level index from definition id to item id to parent, so each link is matched with
        // two map lookups.
        Map<Long, Map<Long, ItemInfo>> parentsDetailMap = Maps.newHashMap();
        for(ItemInfo parent : parrents) {
            Map<Long, ItemInfo> itemIdMap = parentsDetailMap.get(parent.getItemDefinitionId());
            if(itemIdMap == null) {
                itemIdMap = Maps.newHashMap();
                parentsDetailMap.put(parent.getItemDefinitionId(), itemIdMap);
            }
            itemIdMap.put(parent.getDynamicItemId(), parent);
        }

        Map<Long, ItemInfo> itemIdMap = null;
        ItemInfo parent = null;
        for(DynamicItemLink link : dynamicLinks) {
            parent = null;
            itemIdMap = parentsDetailMap.get(link.getFromItemDefinitionId());
            if(itemIdMap != null) {
                parent = itemIdMap.get(link.getFromDynamicItemId());
            }
            if(parent == null) {
                itemIdMap = parentsDetailMap.get(link.getToItemDefinitionId());
                if(itemIdMap != null) {
                    parent = itemIdMap.get(link.getToDynamicItemId());
                }
            }

            if(parent != null) {
                result.put(link, parent);
            }
        }

        return result;
    }

    /**
     * Builds one OR group per definition. For example, items 10 and 11 of definition 5 give "
     * ((from_item_defn_id = 5 AND from_item_id IN ( 10, 11) ) OR (to_item_defn_id = 5 AND
     * to_item_id IN ( 10, 11) ))". It is only called with a non-empty level, so the WHERE clause
     * always has at least one group.
     */
    private String buildItemLinkQuery(Collection<ItemInfo> upperLevel) {
        boolean isFirst = true;
        StringBuilder builder = new StringBuilder();

        String schemaName = _dataAccessService.getDefaultSchemaName();
        // Falls back to the catalog name when the data access service reports no schema.
        if(schemaName == null) {
            schemaName = _dataAccessService.getDefaultCatalogName();
        }

        builder.append("SELECT * FROM ");
        builder.append(schemaName);
        builder.append(".");
        builder.append(LINK_TABLE_NAME);

        // The table hint must sit between the table name and WHERE, as SQL Server requires.
        builder.append(addNoLockForSQLServer());
        builder.append(" WHERE ");

        for(Entry<Long, List<ItemInfo>> entry : groupItemInfoByDefinitionId(upperLevel).entrySet()) {
            if(!isFirst) {
                builder.append(" OR ");
            } else {
                isFirst = false;
            }

            builder.append(" ((");
            builder.append(FROM_ITEM_DEFN_ID);
            builder.append(EQUALS);
            builder.append(entry.getKey());
            builder.append(AND);
            builder.append(FROM_ITEM_ID);

            buildInQueryPart(builder, entry.getValue());

            builder.append(") OR (");
            builder.append(TO_ITEM_DEFINITION_ID);
            builder.append(EQUALS);
            builder.append(entry.getKey());
            builder.append(AND);
            builder.append(TO_ITEM_ID);

            buildInQueryPart(builder, entry.getValue());

            builder.append("))");
        }

        return builder.toString();
    }

    private String addNoLockForSQLServer() {
        if(getDatabaseVendorType().equals(DatabaseVendorType.SQLSERVER)) {
            return " WITH (NOLOCK)";
        }

        return "";
    }

    /**
     * Appends " IN ( " followed by comma-separated item ids and ") "; the ids are numbers and are
     * written unquoted.
     */
    private void buildInQueryPart(StringBuilder builder, List<ItemInfo> infos) {
        boolean isFirstEntry = true;
        builder.append(" IN ( ");
        for(ItemInfo itemInfo : infos) {
            if(isFirstEntry) {
                isFirstEntry = false;
            } else {
                builder.append(", ");
            }

            builder.append(itemInfo.getDynamicItemId());
        }
        builder.append(") ");
    }

    /**
     * Groups the level's items by definition id, keeping their order within each group.
     */
    private Map<Long, List<ItemInfo>> groupItemInfoByDefinitionId(Collection<ItemInfo> upperLevel) {
        Map<Long, List<ItemInfo>> result = Maps.newHashMap();

        for(ItemInfo itemInfo : upperLevel) {
            List<ItemInfo> infos = result.get(itemInfo.getItemDefinitionId());
            if(infos == null) {
                infos = Lists.newArrayList();
                result.put(itemInfo.getItemDefinitionId(), infos);
            }

            infos.add(itemInfo);
        }

        return result;
    }

    /**
     * Reads the six link columns by name; JDBC getLong returns 0 for SQL NULL.
     */
    private class DynamicItemLinkMapper implements RowMapper<DynamicItemLink> {
        @Override
        public DynamicItemLink mapRow(ResultSet rs, int rowNum) throws SQLException {
            NopUtils.unused(rowNum);
            DynamicItemLink link = new DynamicItemLink();

            link.setFromDynamicItemId(rs.getLong(FROM_ITEM_ID));
            link.setFromItemDefinitionId(rs.getLong(FROM_ITEM_DEFINITON_ID));
            link.setId(rs.getLong(RELATION_ID));
            link.setLinkTypeId(rs.getLong(LINK_TYPE_ID));
            link.setToDynamicItemId(rs.getLong(TO_ITEM_ID));
            link.setToItemDefinitionId(rs.getLong(TO_ITEM_DEFINITION_ID));

            return link;
        }
    }

    /**
     * Cache key for directionality, equal when the from definition, to definition and link type
     * ids all match.
     */
    private class DirectionKey {

        private Long _node1DefinitionId;
        private Long _node2DefinitionId;
        private Long _linkTypeId;

        DirectionKey(Long fromId, Long toId, Long linkId) {
            _node1DefinitionId = fromId;
            _node2DefinitionId = toId;
            _linkTypeId = linkId;
        }

        /**
         * Hashes the same three fields that isEquals compares, keeping hashing consistent with
         * equality for the cache map.
         */
        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(_node1DefinitionId).append(_node2DefinitionId).append(_linkTypeId);
            return builder.toHashCode();
        }

        /**
         * Requires the exact same class, so an instance of any subclass never equals a
         * DirectionKey.
         */
        @SuppressWarnings("PMD")
        @Override
        public final boolean equals(Object other) {
            return other != null && (this == other || other.getClass().equals(getClass())
                && isEquals((DirectionKey)other));
        }

        private boolean isEquals(DirectionKey other) {
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(_node1DefinitionId, other._node1DefinitionId).append(_node2DefinitionId, other._node2DefinitionId)
                .append(_linkTypeId, other._linkTypeId);

            return builder.isEquals();
        }
    }

}
