package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.LabelConfigurationSettings;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Definition version of a label, holding its key, value and default flag.
 *
 */
public class LabelDefinitionVersion extends DefinitionVersion implements Comparable<LabelDefinitionVersion> {

    private static final long serialVersionUID = 2992239690316042554L;


    public String getKey() {
        return getValue("labelKey", String.class);
    }
    
    public void setKey(String key) {
        updateValue("labelKey", key);
    }
    
    public String getValue() {
        return getValue("labelValue", String.class);
    }
    
    public void setValue(String value) {
        updateValue("labelValue", value);
    }
    
    /**
     * Unboxes the stored Boolean. If getValue returns null, this throws NullPointerException.
     */
    public boolean getIsDefault() {
        return getValue("isDefaultLabel", Boolean.class);
    }
    
    public void setIsDefault(boolean isDefault) {
        updateValue("isDefaultLabel", isDefault);
    }
    
    @Override
    public Class<LabelConfigurationSettings> getSettingKeyClass() {
        return LabelConfigurationSettings.class;
    }

    /**
     * Orders by key using case-sensitive String comparison. Labels with a blank key sort before keyed
     * labels and are ordered among themselves by guid. When either key is blank, a null or empty guid
     * on either side throws.
     */
    @Override
    public int compareTo(LabelDefinitionVersion other) {
        if (StringUtils.isBlank(getKey()) || StringUtils.isBlank(other.getKey())) {
            String viewNameErrorMessage = "A Label key or its versionGuid must be specified in order to be able to sort a Lables Collection";
            Validate.notEmpty(getGuid(), viewNameErrorMessage);
            Validate.notEmpty(other.getGuid(), viewNameErrorMessage);
            if (StringUtils.isBlank(getKey()) && StringUtils.isBlank(other.getKey())) {
                return getGuid().compareTo(other.getGuid());
            }
            return StringUtils.isBlank(getKey()) ? -1 : 1;
        }
        
        return getKey().compareTo(other.getKey());
    }

}
