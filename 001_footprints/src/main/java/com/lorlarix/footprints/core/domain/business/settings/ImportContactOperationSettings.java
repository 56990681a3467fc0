/*
 * Contact import settings: they add no keys of their own and report their own simple class name.
 */
package com.lorlarix.footprints.core.domain.business.settings;

public class ImportContactOperationSettings extends ImportItemOperationSettings {
	private String _className = getClass().getSimpleName();

	@Override
	public String getClassName() {
		return _className;
	}
}
