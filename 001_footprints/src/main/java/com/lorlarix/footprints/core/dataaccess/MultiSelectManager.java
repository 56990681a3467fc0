/*
 * Declares how the multi-select codes of one field of a dynamic item are inserted, deleted and
 * loaded back onto the item, with each call keyed by the main table's name.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DynamicItem;

import java.util.Set;

public interface MultiSelectManager {

    public void insertMultiSelectValues(Long dataStructureId, Set<String> multiselectCodes, Long fieldDefinitionVersionId, String mainTableName);

    public void deleteMultiSelectValues(Long dataStructureId, Long fieldDefinitionVersionId, String mainTableName);

    public void loadMultiSelectValues(DynamicItem dynamicItem, DynamicTableSpecificationPersistent dataStructureDefinition, String mainTableName);

}
