/*
 * Lists where a CSV import file can come from, each with an English label. As a TranslatableEnum,
 * getId returns the constant name and getName returns the label.
 */
package com.lorlarix.footprints.core.domain.business.importing;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum ImportCsvResourceType implements TranslatableEnum {
	
	/**
	 * The annotation key selects the translated label for each constant.
	 */
	@EnumTranslationId("import.csvresourcetype.uploaded") UPLOADED("Local Directory"), //$NON-NLS-1$
	@EnumTranslationId("import.csvresourcetype.network_resource") NETWORK_RESOURCE("Network Server"), //$NON-NLS-1$
	@EnumTranslationId("import.csvresourcetype.url_resource") URL_RESOURCE("Web"); //$NON-NLS-1$

	private String _description;
	
	ImportCsvResourceType(String description){
		_description = description;
	}
	
	public String getDescription(){
		return _description;
	}

	@Override
	public String getId() {
		// Uses name(), so the id survives a relabelling but changes if a constant is renamed.
		return name();
	}

	@Override
	public String getName() {
		return getDescription();
	}
}
