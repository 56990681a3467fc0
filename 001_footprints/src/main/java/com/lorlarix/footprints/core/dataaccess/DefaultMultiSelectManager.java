/*
 * Writes and deletes an item's multi-select values by an explicit item table name, one statement
 * per value on the current connection through DynamicTableManager. Loading does not use that name:
 * it delegates to DynamicTableManager.readMultiSelectValues, which takes the table from the
 * specification and sets each multi-select field of the item to its values joined by commas.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DynamicItem;

import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Multi-select values in the multi-select table of an item table (<code>&lt;table&gt;_ms</code>: item_id, field_id,
 * ms_val), one row per chosen value; the item holds them as one comma-separated value.
 */
@Component
public class DefaultMultiSelectManager implements MultiSelectManager {

    @Autowired
    private DynamicTableManager _dynamicTableManager;

    @Override
    public void insertMultiSelectValues(Long dataStructureId, Set<String> multiselectCodes, Long fieldDefinitionVersionId,
            String mainTableName) {
        Validate.notNull(dataStructureId);
        Validate.notNull(fieldDefinitionVersionId);
        // A null set inserts nothing, and so does an empty one. Values are inserted in the set's
        // iteration order.
        if (multiselectCodes == null) {
            return;
        }
        for (String code : multiselectCodes) {
            // The table name is rebuilt and checked for every value.
            _dynamicTableManager.update("INSERT INTO " + multiSelectTable(mainTableName) + " (item_id, field_id, ms_val) VALUES (?, ?, ?)",
                    dataStructureId, fieldDefinitionVersionId, code);
        }
    }

    @Override
    public void deleteMultiSelectValues(Long dataStructureId, Long fieldDefinitionVersionId, String mainTableName) {
        // Removes all values of one field of one item, and nothing else.
        _dynamicTableManager.update("DELETE FROM " + multiSelectTable(mainTableName) + " WHERE item_id = ? AND field_id = ?",
                dataStructureId, fieldDefinitionVersionId);
    }

    @Override
    public void loadMultiSelectValues(DynamicItem dynamicItem, DynamicTableSpecificationPersistent dataStructureDefinition,
            String mainTableName) {
        Validate.notNull(dynamicItem);
        Validate.notNull(dataStructureDefinition);
        // mainTableName is not used here; the table comes from the specification.
        _dynamicTableManager.readMultiSelectValues(dataStructureDefinition, dynamicItem);
    }

    /**
     * The table name may be given with its schema ("schema.table") or without it.
     */
    private static String multiSelectTable(String mainTableName) {
        Validate.notNull(mainTableName);
        // "ws_1.orders" gives qualifiedName("ws_1", "orders") and then "ws_1.orders_ms"; "orders"
        // gives "orders_ms". Each part must pass the identifier check, so with "a.b.c" the table
        // part "b.c" is refused.
        int dot = mainTableName.indexOf('.');
        String table = dot < 0 ? DynamicTableManager.identifier(mainTableName)
                : DynamicTableManager.qualifiedName(mainTableName.substring(0, dot), mainTableName.substring(dot + 1));
        return table + DynamicTableManager.MULTI_SELECT_TABLE_SUFFIX;
    }
}
