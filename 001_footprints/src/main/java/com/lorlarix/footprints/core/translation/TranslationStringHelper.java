/*
 * Builds unsaved StringResourceValue objects in memory, either a list from one configuration
 * setting or a single one from an error code and its message. Both public entry points derive an
 * element name and a namespace, wrap the version string in a new ProductRelease, and hand off to
 * the string-namespace overload. That overload assembles the namespace, element, element string
 * and value in that order. Nothing here stores the results.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElement;
import com.lorlarix.footprints.core.domain.core.ApplicationElementNamespace;
import com.lorlarix.footprints.core.domain.core.ApplicationElementString;
import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.ConfigurationAllowedValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * This Utility class is used to create string values for configuration settings and error messages.
 */
public final class TranslationStringHelper {

    /**
     * Joins area, category and key with dots; if the area and category print as A and B and the
     * key is port, the name is A.B.port.
     */
    private static String createSettingApplicationElementName(ConfigurationSetting setting) {
        Validate.notNull(setting);
        StringBuilder sb = new StringBuilder();
        sb.append(setting.getConfigurationCategory().getArea().toString());
        sb.append(".");
        sb.append(setting.getConfigurationCategory().getCategory().toString());
        sb.append(".");
        sb.append(setting.getKey());
        return sb.toString();
    }

    /**
     * Returns the label first, then the description if it is non-empty, then one entry per allowed
     * value in list order, so a String setting with a description and two allowed values yields
     * four entries. The namespace is the category alone, element names carry area, category and
     * key, and every entry shares one ProductRelease instance.
     */
    public static List<StringResourceValue> createStringValue(ConfigurationSetting setting, ResourceLocale locale, String appVersion) {
        Validate.notNull(setting);
        Validate.notNull(locale);
        
        String namespace = setting.getConfigurationCategory().getCategory().toString();
        String settingKey = setting.getKey();
        String label = setting.getDisplayName();
        Validate.notEmpty(settingKey);
        Validate.notEmpty(namespace);
        Validate.notEmpty(label);
        String description = setting.getDescription();
        String elementName = createSettingApplicationElementName(setting);
        
        ProductRelease productRelease = new ProductRelease(appVersion);
        
        List<StringResourceValue> stringValues = new ArrayList<>();
        
        // Create Label
        StringResourceValue labelStringValue = createStringValue(elementName, namespace, locale, productRelease, label, StringUsageType.LABEL, ApplicationElementType.CFG_SETTING_ELEMENT);
        stringValues.add(labelStringValue);
        
        // Create Description
        if (!StringUtils.isEmpty(description)) {
            StringResourceValue descrStringValue = createStringValue(elementName, namespace, locale, productRelease, description, StringUsageType.DESCRIPTION, ApplicationElementType.CFG_SETTING_ELEMENT);
            stringValues.add(descrStringValue);
        }
        
        // Create Allowed Values
        if (setting.getConfigurationValueTypeCode() == ConfigurationValueTypeCode.String && setting.getAllowedValuesList() != null) {
            
            for (ConfigurationAllowedValue allowedValue : setting.getAllowedValuesList().getAllowedValues()) {
                // Rebuilt from the base name on each pass so suffixes do not pile up. The allowed
                // value serves as both the name suffix and the text: value high under base
                // A.B.mode gives element A.B.mode.high with text high.
                elementName = createSettingApplicationElementName(setting) + "." + allowedValue.getStringValue();
                StringResourceValue stringValue = createStringValue(elementName, namespace, locale, productRelease, allowedValue.getStringValue(), StringUsageType.DATA_VALUE, ApplicationElementType.LOCALIZED_COLUMN_VALUE);
                stringValues.add(stringValue);
            }
        }
        
        return stringValues;
    }

    /**
     * Splits the code at its last dot: Core.Translation.001 gives the namespace Core.Translation,
     * while the element name stays the full code, not just the part after the dot.
     */
    public static StringResourceValue createStringValue(String errorCode, String message, ResourceLocale locale, String appVersion) {
        Validate.notEmpty(errorCode);
        Validate.notEmpty(message);
        Validate.notNull(locale);
        
        String errorCodeCategory = null;
        String errorCodeName = errorCode;
        int lastToken = errorCode.lastIndexOf("."); 
        // A code with no dot, or whose only dot is at position zero, keeps the whole code as its
        // namespace and gets INVALID- in front of its element name, so CODE becomes element
        // INVALID-CODE in namespace CODE.
        if (lastToken > 0) {
            errorCodeCategory = errorCode.substring(0, lastToken);
        } else {
            errorCodeName = "INVALID-" + errorCodeName;
            errorCodeCategory = errorCode;
        }  
        ProductRelease productRelease = new ProductRelease(appVersion);
        return createStringValue(errorCodeName, errorCodeCategory, locale, productRelease, message, StringUsageType.MESSAGE_TEXT, ApplicationElementType.ERROR_CODE);
    }
    
    /**
     * Uses the enum's toString, which for TranslationNamespace is the constant name, such as
     * RULES; a null namespace throws NullPointerException here.
     */
    public static StringResourceValue createStringValue(String elementName, TranslationNamespace namespace, ResourceLocale locale, 
            ProductRelease productRelease, String value, StringUsageType usageType, ApplicationElementType elementType) {
        return createStringValue(elementName, namespace.toString(), locale, productRelease, value, usageType, elementType);
    }
    
    /**
     * Performs no checks itself, so null or empty arguments reach the domain constructors as
     * given.
     */
    public static StringResourceValue createStringValue(String elementName, String namespace, ResourceLocale locale, 
            ProductRelease productRelease, String value, StringUsageType usageType, ApplicationElementType elementType) {
        ApplicationElementNamespace elementNamespace = new ApplicationElementNamespace(namespace);
        ApplicationElement appElement = new ApplicationElement(elementName, elementNamespace, elementType);
        ApplicationElementString appElementString = new ApplicationElementString(usageType, appElement);
        return new StringResourceValue(appElementString, locale, value, productRelease);
    }
    
    /**
     * Prevents instances, since every method is static.
     */
    private TranslationStringHelper() {}
}
