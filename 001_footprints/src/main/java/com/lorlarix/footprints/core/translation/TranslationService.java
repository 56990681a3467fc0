/*
 * Declares the translation operations: reading one localized string or its stored value by element
 * name, namespace, locale and usage type, listing system, custom or all locales, importing and
 * exporting a locale, and creating, updating and deleting string values. Many lookups come in
 * pairs, one taking a ResourceLocale object and one taking a locale code string, so callers
 * without a loaded locale can pass the code. getString returns just the text, while getStringValue
 * returns the whole StringResourceValue record.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElement;
import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;
import java.util.Map;

/**
 * The exception class is named by a string, so the compiler does not catch a rename or move of
 * TranslationServiceException, and this text must be updated by hand.
 */
@DefaultServiceException(value = "com.lorlarix.footprints.core.translation.TranslationServiceException")
public interface TranslationService extends ApplicationService {

    /**
     * Returns the string with the specified element name, namespace, locale and usage type.
     * 
     * @param elementName
     * @param namespace
     * @param locale
     * @param usageType
     */
    public String getString(String elementName, String namespace, ResourceLocale locale, StringUsageType usageType);

    /**
     * Returns the string with the specified element name, namespace, locale and usage type.
     * 
     * @param elementName
     * @param namespace
     * @param localeCode
     * @param usageType
     */
    public String getString(String elementName, String namespace, String localeCode, StringUsageType usageType);

    public List<ResourceLocale> getAllLocales();

    public List<ResourceLocale> getSystemLocales();

    public List<ResourceLocale> getCustomLocales();

    public void importLocale(String localeCode, String fileName);

    public String exportLocale(ResourceLocale locale);

    public ResourceLocale getResourceLocale(String localeCode);

    public void saveResourceLocale(ResourceLocale locale);

    public void deleteResourceLocale(ResourceLocale locale);

    public void updateStringValue(StringResourceValue stringValue);

    public void deleteStringValue(StringResourceValue stringValue);

    /**
     * Parameter order differs between overloads: this one takes the locale first and the
     * code-based one below takes it last, so check the order when switching between them.
     */
    public List<StringResourceValue> getStringValues(ResourceLocale locale, String elementName, String namespace);

    public List<StringResourceValue> getStringValues(String elementName, String namespace, String localeCode);

    public List<StringResourceValue> getStringValues(ResourceLocale locale);
    
    public List<StringResourceValue> getStringValues(String localeCode);

    public StringResourceValue getStringValue(String elementName, String namespace, ResourceLocale locale, StringUsageType usageType);

    public StringResourceValue getStringValue(String elementName, String namespace, String localeCode, StringUsageType usageType);

    public StringResourceValue createStringValue(String elementName, String namespace, StringUsageType usageType, ResourceLocale locale, String value);

    /**
     * Takes an existing ApplicationElement in place of the separate element name and namespace
     * that the overload above uses.
     */
    public StringResourceValue createStringValue(ApplicationElement applicationElement, StringUsageType usageType, ResourceLocale locale, String value);

    public List<StringResourceValue> getStringValues(ApplicationElementType elementType, ResourceLocale locale);

    public String getApplicationVersion();
    
    public ApplicationElement getApplicationElement(String elementName, String namespace);
    
    public Map<String, String> findTranslationsForElementsNames();
}
