/*
 * Enumerates the systems data can be imported from, each with an English label. The constant name
 * serves as the id and the label as the display name.
 */
package com.lorlarix.footprints.core.domain.business.importing;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum ImportSource implements TranslatableEnum {
	
	@EnumTranslationId("import.source.sql") SQL("SQL Database"), //$NON-NLS-1$
	/**
	 * The CI import adds a DEVICEID extra column only for this source.
	 */
	@EnumTranslationId("import.source.assetcore") ASSET_CORE("BMC Client Management"), //$NON-NLS-1$
	@EnumTranslationId("import.source.ldap") LDAP("LDAP"), //$NON-NLS-1$
	/**
	 * CI and CI relationship imports add a full_row_content extra column for this source.
	 */
	@EnumTranslationId("import.source.csv") CSV("Text (CSV)"); //$NON-NLS-1$

	private String _description;
	
	ImportSource(String description){
		_description = description;
	}
	
	public String getDescription(){
		return _description;
	}

	@Override
	public String getId() {
		return name();
	}

	@Override
	public String getName() {
		return getDescription();
	}
	
}
