/*
 * Uses class-path scanning to find the ConfigurationSettingsSpecification subtypes under the
 * product package and reads the annotated String fields of each. Each setting becomes translation
 * string values: a label, an optional description and, for String-typed settings, one data value
 * per allowed value. Everything is collected in one list with duplicate element names skipped,
 * then passed to TranslationExportManager and written as a single en_US export in UTF-8. Loading
 * classes and reading fields happen inside the loop, so one failure aborts the whole scan and no
 * file is written.
 */
package com.lorlarix.footprints.tool;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.translation.TranslationExportManager;
import com.lorlarix.footprints.core.translation.TranslationStringHelper;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.tool.translation.ScannerToolException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ReflectionUtils;

/**
 * Scans the ConfigurationSettingsSpecification classes and exports the display name, description and
 * allowed values of each setting they declare to a translation XML file, under the namespace and element
 * names that TranslationStringHelper gives stored settings ("area.category.key").
 */
public final class ConfigurationSettingSpecificationScannerTool {

    /**
     * Only classes under this package path are found.
     */
    private static final String SCAN_PACKAGE_NAME = "com/lorlarix/footprints";

    /**
     * Tags every exported string and is also passed to exportLocale as the locale of the export.
     */
    private static final String LOCALE_CODE = "en_US";

    private ConfigurationSettingSpecificationScannerTool() {
    }

    /**
     * Writes the export to resultsFilePath. Classes whose name contains "Test" are skipped unless
     * includeTestClasses is set. A setting field without ConfigurationCategorySpecification fails the scan.
     */
    public static void scanConfigurationSettingSpecificationClasses(String resultsFilePath, boolean includeTestClasses,
                                                                    String appVersion) throws Exception {
        System.out.println("\nScanning Configuration Setting Specifications...");
        // false turns off the default filters for @Component and related annotations, so only the
        // assignable-type filter added next decides what is found. Spring's default candidate
        // check returns concrete classes only, but fields declared in an abstract superclass are
        // still reached through its subclasses by getSettingFields.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(ConfigurationSettingsSpecification.class));

        final List<StringResourceValue> values = new ArrayList<StringResourceValue>();
        // Holds the element names already exported. It drops a field met again through another
        // class, and also any second field that maps to the same area, category and key.
        final Set<String> elementNames = new HashSet<String>();
        final ResourceLocale locale = new ResourceLocale(LOCALE_CODE, "English - United States", true);
        // The same release, built from appVersion, is stamped on every string value.
        final ProductRelease productRelease = new ProductRelease(appVersion);
        for (BeanDefinition component : provider.findCandidateComponents(SCAN_PACKAGE_NAME)) {
            // The check is on the fully qualified name, so "Test" anywhere in the package path or
            // the class name excludes the class.
            if (!includeTestClasses && component.getBeanClassName().contains("Test")) {
                continue;
            }
            // Class.forName loads and initializes each found class, and a class that fails to load
            // ends the scan with an exception.
            for (Field field : getSettingFields(Class.forName(component.getBeanClassName()))) {
                ConfigurationSettingSpecification setting = field.getAnnotation(ConfigurationSettingSpecification.class);
                ConfigurationCategorySpecification category = field.getAnnotation(ConfigurationCategorySpecification.class);
                if (category == null) {
                    throw new ScannerToolException("No ConfigurationCategorySpecification for setting " + field);
                }
                // The category's toString() is both the namespace and the middle part of the name.
                // The last part is the field's value, read with a null target, so the field must
                // be static. Example: area "Core", category "Mail" and value "smtpHost" give
                // "Core.Mail.smtpHost" in namespace "Mail".
                String namespace = category.category().toString();
                String elementName = category.area() + "." + namespace + "." + field.get(null);
                // Fields reached again through a subclass are exported once.
                if (!elementNames.add(elementName)) {
                    continue;
                }
                // Every setting yields a LABEL string from its display name, even when that name
                // is empty.
                values.add(TranslationStringHelper.createStringValue(elementName, namespace, locale, productRelease,
                    setting.displayName(), StringUsageType.LABEL, ApplicationElementType.CFG_SETTING_ELEMENT));
                // An empty description adds no DESCRIPTION string.
                if (!StringUtils.isEmpty(setting.description())) {
                    values.add(TranslationStringHelper.createStringValue(elementName, namespace, locale, productRelease,
                        setting.description(), StringUsageType.DESCRIPTION, ApplicationElementType.CFG_SETTING_ELEMENT));
                }
                ConfigurationAllowedValuesSpecification allowedValues = field.getAnnotation(ConfigurationAllowedValuesSpecification.class);
                // Allowed values become strings only for String-typed settings. Each gets the
                // setting's element name plus the value, e.g. "Core.Mail.smtpHost.tls", with the
                // value itself as text. These names are not added to elementNames.
                if (setting.valueTypeCode() == ConfigurationValueTypeCode.String && allowedValues != null) {
                    for (String value : allowedValues.values()) {
                        values.add(TranslationStringHelper.createStringValue(elementName + "." + value, namespace, locale,
                            productRelease, value, StringUsageType.DATA_VALUE, ApplicationElementType.LOCALIZED_COLUMN_VALUE));
                    }
                }
            }
        }
        System.out.println("Number of configuration setting strings found: " + values.size());

        File outputFile = new File(resultsFilePath);
        System.out.println("Exporting results to file: " + outputFile.getAbsolutePath());
        // The whole export is built in memory and written at once. FileUtils creates missing
        // parent folders and overwrites an existing file.
        FileUtils.writeStringToFile(outputFile, TranslationExportManager.exportLocale(LOCALE_CODE, values, appVersion),
            CharacterEncoding.UTF_8.toString());
    }

    /**
     * The String fields with ConfigurationSettingSpecification, as ConfigurationSettingValueHelper
     * registers them (superclass fields included).
     */
    private static List<Field> getSettingFields(Class<?> specificationClass) {
        // doWithFields visits the class and then each superclass up to Object, so a setting
        // declared in a shared superclass is returned for every subclass. The caller's
        // element-name check keeps those from being exported twice.
        final List<Field> fields = new ArrayList<Field>();
        ReflectionUtils.doWithFields(specificationClass, new ReflectionUtils.FieldCallback() {
            @Override
            public void doWith(Field field) {
                fields.add(field);
            }
        }, new ReflectionUtils.FieldFilter() {
            @Override
            public boolean matches(Field field) {
                // Annotated fields of any type other than String are left out and never exported.
                return field.getAnnotation(ConfigurationSettingSpecification.class) != null && field.getType().equals(String.class);
            }
        });
        return fields;
    }
}
