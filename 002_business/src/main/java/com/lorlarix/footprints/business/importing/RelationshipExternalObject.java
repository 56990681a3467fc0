/*
 * Import reader result pairing the two ends of a relationship, as from and to records, with one
 * further import data record. Setting the import source passes it to both ends, not to the third
 * record.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.core.BaseImportReaderResult;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;

public class RelationshipExternalObject extends BaseImportReaderResult {
	private ImportDataRecord _fromRelationship;
	private ImportDataRecord _toRelationship;
	private ImportDataRecord _importDataRecord;

	public ImportDataRecord getFromRelationship() {
		return _fromRelationship;
	}
	public void setFromRelationship(ImportDataRecord fromRelationship) {
		_fromRelationship = fromRelationship;
	}
	public ImportDataRecord getToRelationship() {
		return _toRelationship;
	}
	public void setToRelationship(ImportDataRecord toRelationship) {
		_toRelationship = toRelationship;
	}
	public ImportDataRecord getImportDataRecord() {
		return _importDataRecord;
	}
	public void setImportDataRecord(ImportDataRecord importDataRecord) {
		_importDataRecord = importDataRecord;
	}
	
	/**
	 * Sets the to end first, then the from end; if either end is still null, the call fails with a
	 * NullPointerException.
	 */
	@Override
	public void setImportSource(ImportSource importSource) {
		getToRelationship().setImportSource(importSource);
		getFromRelationship().setImportSource(importSource);
	}
	

}
