/*
 * Stores items of item definitions in per-definition tables by passing insert, update, retrieve,
 * find, count and delete work to the injected DynamicTableManager. This class supplies the manager
 * with SQL conditions, parameter lists and whole statements. Every look-up first turns the
 * ItemDefinitionVersion into a definition id through definitionId. Every field name a caller
 * passes goes through column, which rejects names the table does not have. Finders and counters
 * use NOT_DELETED for live rows or DELETED for removed ones, and the id-only findById and isExists
 * throw UnsupportedOperationException.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicTableManager;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.dataaccess.SoftDeleteIdColumn;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.google.common.collect.Iterables;

/**
 * Items of the item definitions kept in this database: one row per item in the table of its definition
 * ({@link DynamicTableManager}). Removing an item deletes it softly: its soft_delete_id becomes its own id, and the
 * "deleted" finders return such rows.
 */
@Repository("internalDynamicItemDao")
public class DefaultDynamicItemDao extends DefaultBaseDao<DynamicItem> implements DynamicItemDao {

    /**
     * A soft delete sets this column to the row's own id, so a live row holds 0 and any other
     * value marks a removed row. A NULL in the column matches neither condition.
     */
    private static final String NOT_DELETED = SoftDeleteIdColumn.COLUMN_NAME + " = 0";

    private static final String DELETED = SoftDeleteIdColumn.COLUMN_NAME + " <> 0";

    @Autowired
    private DynamicTableManager _dynamicTableManager;

    /** Constructor. */
    public DefaultDynamicItemDao() {
        super(DynamicItem.class);
    }

    @Override
    public DynamicItem add(DynamicItem item) {
        // Insert and update go to the table manager instead of the base DAO, because the rows live
        // in per-definition tables.
        return _dynamicTableManager.insertItem(item);
    }

    @Override
    public DynamicItem update(DynamicItem item) {
        return _dynamicTableManager.updateItem(item);
    }

    @Override
    public void remove(DynamicItem item) {
        Validate.notNull(item);
        // The row is updated first and the in-memory item is marked afterwards with the same id. A
        // null id stops at softDelete's Validate before either step.
        softDelete(item.getDefinitionId(), item.getId());
        item.softDelete(item.getId());
    }

    /**
     * Items are looked up with their definition: see {@link #getById(ItemDefinitionVersion, long)}.
     */
    @Override
    public DynamicItem findById(long id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Items are looked up with their definition: see {@link #isExists(ItemDefinitionVersion, long)}.
     */
    @Override
    public boolean isExists(Long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DynamicItem getById(ItemDefinitionVersion definitionVersion, long id) {
        return _dynamicTableManager.retrieveItem(definitionId(definitionVersion), id);
    }

    @Override
    public List<DynamicItem> findAll(ItemDefinitionVersion definitionVersion, int firstResult, int maxResults) {
        return _dynamicTableManager.findItems(definitionId(definitionVersion), NOT_DELETED, null, firstResult, maxResults);
    }

    @Override
    public List<AggregateDynamicItem> findContactsBySearchValue(ItemDefinitionVersion definitionVersion, int firstResult,
            int maxResults, String searchValue) {
        Long definitionId = definitionId(definitionVersion);
        // The condition starts as NOT_DELETED and gains one ILIKE clause per STRING or TEXT
        // column, joined by OR. Each clause is bound to the trimmed search value wrapped in %. For
        // example, a STRING column, an INTEGER column and a TEXT column with search " ann " give
        // two ILIKE clauses, both bound to %ann%.
        StringBuilder condition = new StringBuilder(NOT_DELETED);
        List<Object> parameters = new ArrayList<Object>();
        if (StringUtils.isNotBlank(searchValue)) {
            List<String> textConditions = new ArrayList<String>();
            for (DynamicColumnSpecification column : _dynamicTableManager.getColumns(definitionId).values()) {
                if (column.getLogicalDataType() == LogicalDataType.STRING || column.getLogicalDataType() == LogicalDataType.TEXT) {
                    textConditions.add(DynamicTableManager.identifier(column.getName()) + " ILIKE ?");
                    parameters.add("%" + searchValue.trim() + "%");
                }
            }
            // If there is a search value but no text columns, nothing could match, so an empty
            // list is returned without a query. A blank or null search value lists every live item
            // instead.
            if (textConditions.isEmpty()) {
                return Collections.emptyList();
            }
            condition.append(" AND (").append(StringUtils.join(textConditions, " OR ")).append(")");
        }
        List<AggregateDynamicItem> contacts = new ArrayList<AggregateDynamicItem>();
        for (DynamicItem item : _dynamicTableManager.findItems(definitionId, condition.toString(), parameters,
                firstResult, maxResults)) {
            // Wraps each item one to one, so the result keeps the order and count the table
            // manager returned.
            contacts.add(new AggregateDynamicItem(item));
        }
        return contacts;
    }

    @Override
    public int countAll(ItemDefinitionVersion definitionVersion) {
        return _dynamicTableManager.countItems(definitionId(definitionVersion), NOT_DELETED, null);
    }

    @Override
    public boolean isExists(ItemDefinitionVersion definitionVersion, long id) {
        // Unlike countAll, this does not add NOT_DELETED, so a soft-deleted row still counts as
        // existing.
        return _dynamicTableManager.countItems(definitionId(definitionVersion), DynamicTableManager.ID_COLUMN + " = ?",
                Collections.<Object>singletonList(id)) > 0;
    }

    @Override
    public DynamicItem removeById(ItemDefinitionVersion definitionVersion, long id) {
        // Returns null when no row has the id. Otherwise it returns the item after remove has
        // marked it deleted.
        DynamicItem item = getById(definitionVersion, id);
        if (item != null) {
            remove(item);
        }
        return item;
    }

    @Override
    public Collection<DynamicItem> removeAll(Collection<DynamicItem> dynamicItemsToRemove) {
        for (DynamicItem item : dynamicItemsToRemove) {
            remove(item);
        }
        return dynamicItemsToRemove;
    }

    @Override
    public int countAllDeleted(ItemDefinitionVersion definitionVersion) {
        return _dynamicTableManager.countItems(definitionId(definitionVersion), DELETED, null);
    }

    @Override
    public List<DynamicItem> findAllDeleted(ItemDefinitionVersion definitionVersion, int firstResult, int maxResults) {
        return _dynamicTableManager.findItems(definitionId(definitionVersion), DELETED, null, firstResult, maxResults);
    }

    @Override
    public List<BigInteger> findContactByPrimaryKey(ItemDefinitionVersion definitionVersion, String primaryKeyName,
            String primaryKeyValue) {
        Long definitionId = definitionId(definitionVersion);
        // Binds the key value as a single String parameter and returns the ids of matching live
        // rows in id order. Each id is converted from the Number the query yields to BigInteger.
        List<Number> ids = _dynamicTableManager.queryColumn("SELECT " + DynamicTableManager.ID_COLUMN + " FROM "
                + _dynamicTableManager.getTableName(definitionId) + " WHERE " + column(definitionId, primaryKeyName)
                + " = ? AND " + NOT_DELETED + " ORDER BY " + DynamicTableManager.ID_COLUMN,
                Collections.<Object>singletonList(primaryKeyValue));
        List<BigInteger> result = new ArrayList<BigInteger>();
        for (Number id : ids) {
            result.add(BigInteger.valueOf(id.longValue()));
        }
        return result;
    }

    @Override
    public Map<String, BigInteger> findInternalContactIdentifiersByPrimaryKeyValues(
            ItemDefinitionVersion definitionVersion, String primaryKeyName, Collection<String> primaryKeyValues) {
        Map<String, BigInteger> result = new LinkedHashMap<String, BigInteger>();
        if (primaryKeyValues == null || primaryKeyValues.isEmpty()) {
            return result;
        }
        Long definitionId = definitionId(definitionVersion);
        String keyColumn = column(definitionId, primaryKeyName);
        // Splits the values into chunks no larger than getMaxParametersNumberForInExpression and
        // gives each chunk one placeholder per value. For example, 2500 values with a limit of
        // 1000 run three queries with 1000, 1000 and 500 placeholders.
        for (List<String> chunk : Iterables.partition(primaryKeyValues, getMaxParametersNumberForInExpression())) {
            List<Object[]> rows = _dynamicTableManager.queryRows("SELECT " + keyColumn + ", " + DynamicTableManager.ID_COLUMN
                    + " FROM " + _dynamicTableManager.getTableName(definitionId) + " WHERE " + keyColumn + " IN ("
                    + StringUtils.repeat("?", ", ", chunk.size()) + ") AND " + NOT_DELETED + " ORDER BY "
                    + DynamicTableManager.ID_COLUMN, new ArrayList<Object>(chunk));
            for (Object[] row : rows) {
                // Rows come back in id order and only the first id per key is kept, so among
                // duplicates in a chunk the lowest id wins. Keys are compared as String.valueOf
                // the column value. A value with no live row is absent from the map, which
                // iterates in first-insertion order.
                if (!result.containsKey(String.valueOf(row[0]))) {
                    result.put(String.valueOf(row[0]), BigInteger.valueOf(((Number) row[1]).longValue()));
                }
            }
        }
        return result;
    }

    @Override
    public <M> List<M> findValuesByFieldNameAndLinkedToDynamicItem(Long dynamicItemId,
            ItemDefinitionVersion definitionVersion, ItemDefinitionVersion linkedDefinitionVersion, String fieldName) {
        Long definitionId = definitionId(definitionVersion);
        Long linkedDefinitionId = definitionId(linkedDefinitionVersion);
        // The link table is named through the data access service's default schema.
        String links = getDataAccessService().getDefaultSchemaName() + ".item_reln";
        // Collects linked ids in both directions: to-side items of links from this item and
        // from-side items of links into it, with UNION dropping duplicates. The six parameters
        // follow the placeholders: definition id, item id and linked definition id, then the same
        // three again.
        return _dynamicTableManager.queryColumn("SELECT t." + column(linkedDefinitionId, fieldName) + " FROM "
                + _dynamicTableManager.getTableName(linkedDefinitionId) + " t WHERE t." + NOT_DELETED + " AND t."
                + DynamicTableManager.ID_COLUMN + " IN (SELECT r.to_item_id FROM " + links
                + " r WHERE r.from_item_defn_id = ? AND r.from_item_id = ? AND r.to_item_defn_id = ?"
                + " UNION SELECT r.from_item_id FROM " + links
                + " r WHERE r.to_item_defn_id = ? AND r.to_item_id = ? AND r.from_item_defn_id = ?) ORDER BY t."
                + DynamicTableManager.ID_COLUMN, Arrays.<Object>asList(definitionId, dynamicItemId, linkedDefinitionId,
                definitionId, dynamicItemId, linkedDefinitionId));
    }

    @Override
    public List<DynamicItem> getByField(ItemDefinitionVersion itemDefn, String fieldName, Object value) {
        Long definitionId = definitionId(itemDefn);
        String fieldColumn = column(definitionId, fieldName);
        // A null value needs IS NULL because "= ?" never matches SQL NULL. Both branches return
        // only live rows and pass -1 as both limits.
        if (value == null) {
            return _dynamicTableManager.findItems(definitionId, fieldColumn + " IS NULL AND " + NOT_DELETED, null, -1, -1);
        }
        // a value given as text (an item number from a request) is compared with the column's text
        return _dynamicTableManager.findItems(definitionId, fieldColumn + (value instanceof String ? "::text" : "") + " = ? AND " + NOT_DELETED,
                Collections.singletonList(value), -1, -1);
    }

    @Override
    public List<DynamicItem> findByIds(ItemDefinitionVersion itemDefn, Set<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        Long definitionId = definitionId(itemDefn);
        List<DynamicItem> items = new ArrayList<DynamicItem>();
        // Splits the ids into chunks like the key values above. The id condition has no
        // NOT_DELETED, so soft-deleted items are returned too, and results are appended chunk by
        // chunk.
        for (List<Long> chunk : Iterables.partition(ids, getMaxParametersNumberForInExpression())) {
            items.addAll(_dynamicTableManager.findItems(definitionId, DynamicTableManager.ID_COLUMN + " IN ("
                    + StringUtils.repeat("?", ", ", chunk.size()) + ")", new ArrayList<Object>(chunk), -1, -1));
        }
        return items;
    }

    @Override
    public List<DynamicItem> findByItemDefnsAndIds(Map<ItemDefinitionVersion, Set<Long>> idsByDefinition) {
        List<DynamicItem> items = new ArrayList<DynamicItem>();
        // Makes one findByIds call per definition, and an empty id set returns before any query.
        for (Map.Entry<ItemDefinitionVersion, Set<Long>> entry : idsByDefinition.entrySet()) {
            items.addAll(findByIds(entry.getKey(), entry.getValue()));
        }
        return items;
    }

    @Override
    public void deleteAllByDefinitionVersion(ItemDefinitionVersion itemDefinition) {
        // Hands the whole table to deleteAllItems instead of soft-deleting items one by one
        // through remove.
        _dynamicTableManager.deleteAllItems(definitionId(itemDefinition));
    }

    private void softDelete(Long definitionId, Long id) {
        Validate.notNull(id, "The item is not persisted");
        // The same id fills both placeholders: it sets the soft-delete column and selects the row.
        // The definition id only picks the table.
        _dynamicTableManager.update("UPDATE " + _dynamicTableManager.getTableName(definitionId) + " SET "
                + SoftDeleteIdColumn.COLUMN_NAME + " = ? WHERE " + DynamicTableManager.ID_COLUMN + " = ?", id, id);
    }

    private String column(Long definitionId, String fieldName) {
        // Accepts a name only if the definition's column map contains it or it is the id column,
        // and returns it through DynamicTableManager.identifier. Any other name throws
        // IllegalArgumentException naming the definition and the field.
        if (!_dynamicTableManager.getColumns(definitionId).containsKey(fieldName)
                && !DynamicTableManager.ID_COLUMN.equals(fieldName)) {
            throw new IllegalArgumentException("The item table of definition " + definitionId + " has no column " + fieldName);
        }
        return DynamicTableManager.identifier(fieldName);
    }

    private static Long definitionId(ItemDefinitionVersion definitionVersion) {
        // Both the version and its Definition must be set. Tables and columns are keyed by the
        // definition's id, not the version's, so every version of one definition uses the same
        // table.
        Validate.notNull(definitionVersion, "The definition is null.");
        Validate.notNull(definitionVersion.getDefinition(), "The definition version has no definition.");
        return definitionVersion.getDefinition().getId();
    }
}
