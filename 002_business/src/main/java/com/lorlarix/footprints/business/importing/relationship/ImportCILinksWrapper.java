package com.lorlarix.footprints.business.importing.relationship;

import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;

import java.util.List;

/**
 * Result of processing one relationship record: the links to create and the record they came from.
 * The link list may be empty when the link already exists, but the record is still carried along.
 */
public class ImportCILinksWrapper {
    private List<DynamicItemLink> _links;
    private ImportDataRecord _originalImportDataRecord;

    /**
     * Get original ImportDataRecord.
     * 
     * @return the original import data record
     */
    public ImportDataRecord getOriginalImportDataRecord() {
        return _originalImportDataRecord;
    }

    /**
     * Sets original ImportDataRecord.
     * 
     * @param originalImportDataRecord
     *            the new original import data record
     */
    public void setOriginalImportDataRecord(
        ImportDataRecord originalImportDataRecord) {
        this._originalImportDataRecord = originalImportDataRecord;
    }

    /**
     * Gets the links to create.
     * 
     * @return the links
     */
    public List<DynamicItemLink> getLinks() {
        return _links;
    }

    /**
     * Sets the links to create.
     * 
     * @param links
     *            the links to create
     */
    public void setLinks(List<DynamicItemLink> links) {
        this._links = links;
    }
}
