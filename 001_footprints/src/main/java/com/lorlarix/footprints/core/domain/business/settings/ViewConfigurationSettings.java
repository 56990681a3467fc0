/*
 * Declares the three setting keys for a view definition version: viewType, viewNameType and
 * viewContent. All three carry the same business-definition category annotation. The first two are
 * typed String and viewContent is typed Text.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.KeyMappedConfigurationSetting;

/**
 * This is a non-instantiable holder of constants, because the class is final and has only a
 * private constructor. Only VIEW_CONTENT carries the extra KeyMappedConfigurationSetting marker,
 * which sets it apart from the two String keys. Any code that treats key-mapped settings
 * differently will handle only that one key here. The key strings are compile-time constants, so
 * callers keep a copy of them after compilation.
 */
public final class ViewConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * View Type setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "View Type setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "View Type for ViewDefinitionVersion only")
    public static final String VIEW_TYPE = "viewType";


    /**
     * View Name Type Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "View Name Type Setting",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "View Name Type for ViewDefinitionVersion only")
    public static final String VIEW_NAME_TYPE = "viewNameType";


    /**
     * View Content Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @KeyMappedConfigurationSetting
    @ConfigurationSettingSpecification(displayName = "View Content Setting",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "View Content for ViewDefinitionVersion only")
    public static final String VIEW_CONTENT = "viewContent";


    /**
     * private constructor.
     */
    private ViewConfigurationSettings() {        
    }
}
