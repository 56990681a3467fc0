/*
 * Holds one imported item together with its definition version, the operation type chosen for its
 * result, and the import record it came from. Each constructor fills a different subset of these
 * four fields, and any field left out stays null until its setter is called.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;

/**
 * The class only stores references; it does no copying or validation.
 */
public class ImportDynamicItemWrapper {
    private ImportResultOperationType _operationType;
    private AggregateDynamicItem _dynamicItem;
    private ItemDefinitionVersion _definitionVersion;
    private ImportDataRecord _originalImportDataRecord;

    public ItemDefinitionVersion getDefinitionVersion() {
        return _definitionVersion;
    }

    public void setDefinitionVersion(ItemDefinitionVersion definitionVersion) {
        this._definitionVersion = definitionVersion;
    }

    public ImportResultOperationType getOperationType() {
        return _operationType;
    }

    public void setOperationType(ImportResultOperationType operationType) {
        this._operationType = operationType;
    }

    public AggregateDynamicItem getAggregateDynamicItem() {
        return _dynamicItem;
    }

    public void setAggregateDynamicItem(AggregateDynamicItem dynamicItem) {
        this._dynamicItem = dynamicItem;
    }

    public ImportDataRecord getOriginalImportDataRecord() {
        return _originalImportDataRecord;
    }

    public void setOriginalImportDataRecord(
            ImportDataRecord originalImportDataRecord) {
        this._originalImportDataRecord = originalImportDataRecord;
    }

    /**
     * Leaves the definition version and the original record null.
     */
    public ImportDynamicItemWrapper(ImportResultOperationType operationType, AggregateDynamicItem dynamicItem) {
        this._operationType = operationType;
        this._dynamicItem = dynamicItem;
    }

    /**
     * Leaves the original record null. The first argument is the item's definition version,
     * despite its name.
     */
    public ImportDynamicItemWrapper(ItemDefinitionVersion item, AggregateDynamicItem dynamicItem, ImportResultOperationType operationType) {
        this._definitionVersion = item;
        this._operationType = operationType;
        this._dynamicItem = dynamicItem;
    }

    /**
     * Sets all four fields.
     */
    public ImportDynamicItemWrapper(ItemDefinitionVersion item, AggregateDynamicItem dynamicItem, ImportResultOperationType operationType, ImportDataRecord originalImportDataRecord) {
        this._definitionVersion = item;
        this._operationType = operationType;
        this._dynamicItem = dynamicItem;
        this._originalImportDataRecord = originalImportDataRecord;
    }
}
