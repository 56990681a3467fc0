/*
 * Base for import reader results that carries the import source: subclasses read it through the
 * protected getter, and any caller may set it.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.business.importing.ImportSource;

public class BaseImportReaderResult {
	
	private ImportSource _importSource;
	
	protected ImportSource getImportSource() {
		return _importSource;
	}
	
	public void setImportSource( ImportSource importSource ) {
		_importSource = importSource;
	}

}
