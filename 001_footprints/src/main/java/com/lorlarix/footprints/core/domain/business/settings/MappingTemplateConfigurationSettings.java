/*
 * Declares the setting keys for an external-data mapping template: its readable name, its mapping
 * type and the heading the import is based on. Two CSV-specific keys follow, one for whether the
 * file has a header row and one for its character encoding. Each key pairs a string constant with
 * a display name, value type code and description and places it in the business external-data
 * category, and none has a default value annotation. The class is final with a private constructor
 * and is used only through these static constants.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * The first three key strings share the mappingTemplate prefix, while the two CSV keys use
 * externalCsv, so the stored strings follow a different grouping than the constant names.
 */
public final class MappingTemplateConfigurationSettings extends ExternalDataSourceConfigurationSettings {

    /**
     * The name of the mapping (user readable name)
     */
    @ConfigurationSettingSpecification(displayName = "External Source Name", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "External Source Name")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String NAME = "mappingTemplateName";
    /**
     * The type of this mapping.
     */
    @ConfigurationSettingSpecification(displayName = "External Source Mapping Type", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "External Source Mapping Type")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String MAPPING_TYPE = "mappingTemplateType";
    /**
     * The heading the import is based on.
     */
    @ConfigurationSettingSpecification(displayName = "External Source Import Heading", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "External Source Import Heading")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String IMPORT_HEADING = "mappingTemplateImportHeading";
    
    // CSV SPECIFIC 

    @ConfigurationSettingSpecification(displayName = "CSV header", valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "CSV header")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String CSV_HAS_HEADER = "externalCsvHasHeader";
    
    /**
     * The encoding is typed String, so a charset name such as UTF-8 is kept as text. The header
     * flag above it is the only Boolean key in this class.
     */
    @ConfigurationSettingSpecification(displayName = "CSV encoding", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "CSV encoding")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String CSV_ENCODING = "externalCsvEncoding";
    
    
    
    /**
     * The private constructor prevents instances; callers use only the static keys.
     */
    private MappingTemplateConfigurationSettings() {
    }



}
