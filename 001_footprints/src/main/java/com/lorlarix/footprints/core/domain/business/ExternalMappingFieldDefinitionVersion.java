/*
 * Holds one field-level mapping inside an external mapping definition: the source and target field
 * names, a source field GUID and a delimiter. Each is stored as a keyed value through the
 * inherited getValue/updateValue pair. ExternalMappingDefinitionVersion gathers these as child
 * versions and looks them up by source or target name.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.ExternalMappingFieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

@XmlTransient
public class ExternalMappingFieldDefinitionVersion extends DefinitionVersion {

    private static final long serialVersionUID = 6890222694296146117L;
    
    public String getSourceFieldName() {
        return getValue("externalDataSourceFieldName",
            String.class);
    }

    public void setSourceFieldName(String sourceFieldName) {
        updateValue("externalDataSourceFieldName",
            sourceFieldName);
    }

    public String getTargetFieldName() {
        return getValue("externalDataTargetFieldName",
            String.class);
    }

    public void setTargetFieldName(String targetFieldName) {
        updateValue("externalDataTargetFieldName",
            targetFieldName);
    }

    public String getSourceFieldGuid() {
        return getValue("externalDataSourceFieldGuid",
            String.class);
    }

    public void setSourceFieldGuid(String sourceFieldGuid) {
        updateValue("externalDataSourceFieldGuid",
            sourceFieldGuid);
    }

    /**
     * Passes an empty string as the fallback, so this getter returns "" instead of null when no
     * delimiter is stored; the other getters here pass no fallback.
     */
    public String getDelimiterCharacter() {
        return getValue("externalDataDelimiterCharacter",
            String.class, "");
    }

    public void setDelimiterCharacter(String delimiterCharacter) {
        updateValue("externalDataDelimiterCharacter",
            delimiterCharacter);
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return ExternalMappingFieldConfigurationSettings.class;
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_DEFINITION;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS;
    }
    
    /**
     * Builds the text by reflection over the object's fields through ReflectionToStringBuilder, so
     * fields added later appear without changing this method.
     */
    @Override
    public String toString() {
        ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
        return builder.toString();
    }

}
