/*
 * Base for the item-import setting catalogues: it adds the record-submitter key to the inherited
 * import settings and reports the runtime simple class name.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ImportItemOperationSettings extends ImportOperationSettings {
	
	/**
	 * This key is a static constant, so ImportCIOperationSettings,
	 * ImportCIRelationshipsOperationSettings and ImportContactOperationSettings all expose it
	 * through inheritance.
	 */
	@ConfigurationSettingSpecification(displayName = "Record Submitter", description = "Record Submitter", valueTypeCode=ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_IMPORTING, displayName = "Application Import Item", description = "Specifies the area and category for Application Import Item")
	public static final String RECORD_SUBMITTER = "recordSubmitter"; 
	
	/**
	 * The value comes from getClass() when the instance is built, so a subclass instance gets the
	 * subclass's name. For example, a contact settings object yields
	 * "ImportContactOperationSettings", not "ImportItemOperationSettings".
	 */
	private String _className = getClass().getSimpleName();
	
	public ImportItemOperationSettings() {
		super();
	}
	
	@Override
	public String getClassName() {
		return _className;
	}
}
