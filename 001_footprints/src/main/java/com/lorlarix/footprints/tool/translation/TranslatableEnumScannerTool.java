/*
 * Command-line tool that finds the candidate classes under the scanned package that are assignable
 * to TranslatableEnum, turns each annotated enum constant into an en_US string resource and writes
 * them all as one XML export. main parses and checks the two options and hands them to scan. scan
 * runs three steps in a fixed order: the classpath scan fills the class map, per-class extraction
 * reads that map and appends resources to the shared list, and the export writes that list.
 * Single-name enums yield one resource per annotated constant, while MultipleNameTranslatableEnum
 * constants yield one resource per named attribute. Any error aborts the run and main exits with
 * status 1.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.MultipleNameTranslatableEnum;
import com.lorlarix.footprints.core.translation.TranslatableEnum;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationExportManager;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.translation.TranslationStringHelper;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Command tool to scan for java classes that inherit from TranslatableEnum and produces xml string export for processing.
 */
public final class TranslatableEnumScannerTool {

    /**
     * The usage text shows the fully qualified class name as the program name.
     */
    private static final String PROGRAM_NAME = TranslatableEnumScannerTool.class.getCanonicalName();
    private static final Class<?> TOP_CLASS = TranslatableEnum.class;
    /**
     * Root handed to the Spring scanner; every candidate class below it that is assignable to
     * TOP_CLASS is picked up.
     */
    private static final String SCAN_PACKAGE_NAME = "com/lorlarix/footprints";
    /**
     * Fixed name of the file written inside the output location; an existing file of that name is
     * replaced.
     */
    private static final String XML_OUTPUT_FILE_NAME = "translatable-enums-export.xml";

    //Command Line Options
    private static final String OUTPUT_LOCATION_ARG = "outputlocation";
    private static final String APP_VERSION_ARG = "version";
    /**
     * main checks for both options itself after parsing and prints usage if either is missing.
     */
    private static final CommandLineOption[] CMD_LINE_OPTIONS = {
        new CommandLineOption(OUTPUT_LOCATION_ARG, "You must supply location where to create the output.", false, true),
        new CommandLineOption(APP_VERSION_ARG, "You must supply the application version.", false, true)
    };

    /**
     * With null args nothing runs and the process still exits 0. An empty array, a parse error or
     * a missing option throws with the usage text and exits 1. The JVM exits in every case, so
     * call scan directly when the caller must keep running.
     */
    public static void main(String[] args) {

        try {
            if (args != null) {

                if (args.length == 0) {
                    throw new ScannerToolException(com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                }

                Map<String, List<String>> options;
                try {
                    options = com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
                } catch (com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException ex) {
                    throw new ScannerToolException(ex);
                }
                if (!options.keySet().contains(OUTPUT_LOCATION_ARG)) {
                    throw new ScannerToolException(com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                }
                // Only the first value in the option's list is used.
                String outputLocation = options.get(OUTPUT_LOCATION_ARG).get(0);
                if (!options.keySet().contains(APP_VERSION_ARG)) {
                    throw new ScannerToolException(com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                }
                String appVersion = options.get(APP_VERSION_ARG).get(0);

                TranslatableEnumScannerTool scanner = new TranslatableEnumScannerTool();
                scanner.scan(appVersion, outputLocation);
            }
        } catch (Throwable th) {
            // Every failure ends here, whether wrapped or not: the stack trace goes to standard
            // error and exit status 1 marks the run as failed.
            System.out.println("\nCould not complete Translatable Enum scanning. Details:\n");
            th.printStackTrace();
            System.exit(1);
        }
        // Reached only when nothing escaped the try, which includes the null-args case.
        System.exit(0);
    }

    private Map<String, String> getJavaStringAnnotations() {
        return _javaStringAnnotations;
    }
    private final Map<String, String> _javaStringAnnotations = new HashMap<>();

    //<editor-fold defaultstate="collapsed" desc="EnumResources">
    private List<StringResourceValue> getEnumResources() {
        return _enumResources;
    }
    /**
     * Resources collected across all classes: addStringResource fills the list, and both the
     * duplicate check and the export read it. The list is never cleared, so use a fresh instance
     * per scan, or a second scan finds its own ids already present and throws.
     */
    private final List<StringResourceValue> _enumResources = new ArrayList<>();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="TranslatableEnumClasses">
    private Map<Class, String> getTranslatableEnumClasses() {
        return _translatableEnumClasses;
    }
    /**
     * Candidate classes keyed by class, with the simple name as the value. Extraction iterates
     * this HashMap, so resources are appended in hash order, not scan order.
     */
    private final Map<Class, String> _translatableEnumClasses = new HashMap<>();
    //</editor-fold>

    private String _appVersion;
    /**
     * scan sets both fields before any step runs; addStringResource needs the version and the
     * export needs the location.
     */
    private File _outputLocation;

    /**
     * The order of steps matters: extraction reads the class map that the scan filled, and the
     * export reads the resource list that extraction filled.
     */
    public void scan(String appVersion, String outputLocation) throws ScannerToolException {
        System.out.println("\nScanning Translatable Enums...");

        //Initialize
        _outputLocation = new File(outputLocation);
        _appVersion = appVersion;

        try {
            //scan for translatable enum classes
            scanForTranslatableEnum();
            processTranslatableEnum();
            exportToTranslationsXml();
        } catch (ScannerToolException stex) {
            // A ScannerToolException passes through unchanged so its message stays outermost. Any
            // other Throwable, such as an exception from Validate, is wrapped.
            throw stex;
        } catch (Throwable ex) {
            throw new ScannerToolException(ex);
        }
    }

    private void scanForTranslatableEnum() throws Exception {
        // false turns off Spring's default annotation filters, so the assignability filter below
        // decides which classes match. Spring's own candidate check still applies, so only
        // independent, concrete classes are returned.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(TOP_CLASS));

        String className;
        Set<BeanDefinition> components = provider.findCandidateComponents(SCAN_PACKAGE_NAME);
        for (BeanDefinition component : components) {
            className = component.getBeanClassName();
            try {
                // Class.forName loads and initializes the class, so a failing static initializer
                // surfaces here.
                Class cls = Class.forName(className);
                String simpleClassName = cls.getSimpleName();
                // Validation runs before the put, so a class that fails it is never added to the
                // map.
                validateAnnotations(cls);

                getTranslatableEnumClasses().put(cls, simpleClassName);
            } catch (Throwable ex) {
                // Logs which class failed, then rethrows, so the whole scan stops at the first bad
                // class.
                System.out.println("\nERROR! Error processing class: " + className);
                System.out.println(ex.getLocalizedMessage());
                throw ex;
            }
        }
        // Each class is one key, so this equals the number of classes found.
        System.out.println("Number of Translatable Enums found: " + getTranslatableEnumClasses().values().size());
    }

    /**
     * Passes as soon as one constant's public field carries EnumTranslationId, and throws when
     * none does, including for an enum with no constants. Example: with constants A (unannotated)
     * and B (annotated), the check returns at B. A constant whose field cannot be read is logged
     * and skipped.
     */
    private void validateAnnotations(Class cls) throws ScannerToolException {
        Enum[] enums = (Enum[]) cls.getEnumConstants();
        for (Enum translatableEnum : enums) {
            Field enumField;
            try {
                // getField also searches superclasses, so a constant with its own body, whose
                // runtime class is an anonymous subclass, still resolves to the field declared in
                // the enum.
                enumField = translatableEnum.getClass().getField(translatableEnum.name());
            } catch (Throwable ex) {
                System.out.println("Error reading enum constant: " + translatableEnum.name() + " of class " + translatableEnum.getClass());
                continue;
            }
            if (enumField.isAnnotationPresent(EnumTranslationId.class)) {
                return;
            }
        }
        throw new ScannerToolException("The translatable enum " + cls.getCanonicalName() + " doesn't have its constants annotated with EnumTranslationId");
    }

    private void processTranslatableEnum() throws ScannerToolException {

        // Classes are handled one at a time, and a ScannerToolException from any one of them stops
        // the loop.
        for (Class translatableEnumClass : getTranslatableEnumClasses().keySet()) {
            extractEnumConstantInfo(translatableEnumClass);
        }
    }

    private void extractEnumConstantInfo(Class translatableEnumClass) throws ScannerToolException {
        // Subtypes of MultipleNameTranslatableEnum are read attribute by attribute; all other
        // classes use the annotation value of each constant.
        if (MultipleNameTranslatableEnum.class.isAssignableFrom(translatableEnumClass)) {
            extractMultipleNameEnumInfo(translatableEnumClass);
        } else {
            extractSigleNameEnumInfo(translatableEnumClass);
        }
    }

    /**
     * For each annotated constant, adds one resource per entry from EnumTranslationHelper, taking
     * the id from the entry's value and the text from the attribute's value. Attributes whose
     * value is null produce nothing.
     */
    private void extractMultipleNameEnumInfo(Class translatableEnumClass) throws ScannerToolException {
        Enum[] enums = (Enum[]) translatableEnumClass.getEnumConstants();
        for (Enum translatableEnum : enums) {
            Field enumField;
            try {
                enumField = translatableEnum.getClass().getField(translatableEnum.name());
            } catch (Throwable ex) {
                System.out.println("\nERROR! Could not read enum constant " + translatableEnum.name() + " of class " + translatableEnum.getClass());
                continue;
            }
            if (enumField.isAnnotationPresent(EnumTranslationId.class)) {
                String[] attributeIds = ((MultipleNameTranslatableEnum) translatableEnum).getTranslatableAttributeNames();
                // If an annotated constant reports no attribute names, the whole class goes to
                // single-name handling, which walks every constant again from the start, and this
                // loop ends. Example: for A with 2 attributes followed by B with 0, A's two
                // resources are added first, then the single-name pass adds A and B from their
                // annotation values.
                if (attributeIds.length == 0) {
                    extractSigleNameEnumInfo(translatableEnumClass);
                    return;
                }
                // The map is keyed by attribute id, and that key is used below to fetch the
                // attribute's text.
                Map<String, String> translationIdByAttributeId = EnumTranslationHelper.getEnumAttributeTranslationIds((MultipleNameTranslatableEnum) translatableEnum);
                for (Map.Entry<String, String> entry : translationIdByAttributeId.entrySet()) {
                    String translationId = entry.getValue();
                    String enumValue = EnumTranslationHelper.getEnumAttributeValue((MultipleNameTranslatableEnum) translatableEnum, entry.getKey());
                    if (enumValue != null) {
                        addStringResource(translatableEnum, translationId, enumValue);
                    }
                }
            }
        }
    }

    /**
     * Every resource is built for en_US with the scan's version, namespace ENUMS, usage LABEL and
     * element type UI_ELEMENT.
     */
    private void addStringResource(Enum translatableEnum, String translationId, String enumValue) throws ScannerToolException {
        ResourceLocale locale = new ResourceLocale("en_US", "English - United States", true);
        ProductRelease productRelease = new ProductRelease(_appVersion);
        // Validate.notEmpty throws NullPointerException for a null id and IllegalArgumentException
        // for an empty one; scan wraps either one.
        Validate.notEmpty(translationId, "Empty translation id for constant  " + ((TranslatableEnum) translatableEnum).getName() + " in class " + translatableEnum.getClass().getName());
        // isTranslationIdUnique returns true when the id is already present, so this branch
        // rejects a repeat from any class. Each id is checked against every resource collected so
        // far, so the third id is compared with the two before it.
        if (isTranslationIdUnique(translationId)) {
            throw new ScannerToolException("The translation id: " + translationId + ", is repeated in two or more enums. The translation id must be unique.");
        }
        StringResourceValue stringResourceValue = TranslationStringHelper.createStringValue(translationId, TranslationNamespace.ENUMS, locale, productRelease, enumValue, StringUsageType.LABEL, ApplicationElementType.UI_ELEMENT);
        getEnumResources().add(stringResourceValue);
    }

    /**
     * The translation id comes from the annotation value and the text from getName(). Unannotated
     * constants are skipped without a message, and unreadable ones are logged and skipped.
     */
    private void extractSigleNameEnumInfo(Class translatableEnumClass) throws ScannerToolException {
        Enum[] enums = (Enum[]) translatableEnumClass.getEnumConstants();
        for (Enum translatableEnum : enums) {
            Field enumField;
            try {
                enumField = translatableEnum.getClass().getField(translatableEnum.name());
            } catch (Throwable ex) {
                System.out.println("Error reading enum constant: " + translatableEnum.name() + " of class " + translatableEnum.getClass());
                continue;
            }
            if (enumField.isAnnotationPresent(EnumTranslationId.class)) {
                String translationId = enumField.getAnnotation(EnumTranslationId.class).value();
                String enumValue = ((TranslatableEnum) translatableEnum).getName();
                addStringResource(translatableEnum, translationId, enumValue);
            }
        }
    }

    /**
     * Linear search comparing each collected resource's application element name with elementName
     * using equals. It returns true on the first match, and false for an empty list.
     */
    private boolean isTranslationIdUnique(String elementName) {
        for (StringResourceValue resource : getEnumResources()) {
            if (resource.getApplicationElementName().equals(elementName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no resources, nothing is written and no file is created. The locale code matches the
     * en_US locale each resource was built with.
     */
    private void exportToTranslationsXml() throws IOException {
        System.out.println("Number of Enum constants found: " + getEnumResources().size());
        if (getEnumResources().size() > 0) {
            String localeCode = "en_US";
            String xmlExport = TranslationExportManager.exportLocale(localeCode, getEnumResources(), _appVersion);
            // Validate.notNull throws NullPointerException with this message if the export manager
            // returns null.
            Validate.notNull(xmlExport, "Locale export was not specified in environment properties.");

            // For an output location of out, this gives out/translatable-enums-export.xml.
            File outputFile = new File(_outputLocation, XML_OUTPUT_FILE_NAME);
            System.out.println("Exporting results to file: " + outputFile.getAbsolutePath());

            // FileUtils creates missing parent directories and replaces any existing file, writing
            // the content as UTF-8.
            FileUtils.writeStringToFile(outputFile, xmlExport, CharacterEncoding.UTF_8.toString());
        }

    }

    private String getElement(Class translatableJavaClass, TranslatableSpecification translationAnnotation) {
        String element;
        TranslationNamespace annotationNamespace = translationAnnotation.namespace();
        String annotationElement = translationAnnotation.element();
        if (annotationNamespace.equals(TranslationNamespace.RULES) || annotationNamespace.equals(TranslationNamespace.NOTIFICATION_CONSTANTS)) {
            //Prefix the element with the simple class name
            String simpleClassName = getTranslatableEnumClasses().get(translatableJavaClass);
            element = String.format("%s.%s", simpleClassName, annotationElement);
        } else {
            element = annotationElement;
        }
        return element;
    }

    private void ensureAnnotationIsUnique(Class translatableJavaClass, TranslatableSpecification translationAnnotation) throws ScannerToolException {
        Validate.notNull(translationAnnotation, "Null translation annotation in class: " + translatableJavaClass.getName());

        String namespace = translationAnnotation.namespace().toString();
        String element = getElement(translatableJavaClass, translationAnnotation);
        String usageType = translationAnnotation.usageType().toString();
        String className = translatableJavaClass.getCanonicalName();

        String javaStringAnnotationKey = String.format("%s.%s.%s", namespace, element, usageType);
        if (getJavaStringAnnotations().keySet().contains(javaStringAnnotationKey)) {
            String originalClassName = getJavaStringAnnotations().get(javaStringAnnotationKey);
            throw new ScannerToolException(String.format("Duplicate Translatable Enum annotation - namespace:%s, element:%s, usageType:%s found in class:%s already exists in class:%s", namespace, element, usageType, className, originalClassName));
        } else {
            getJavaStringAnnotations().put(javaStringAnnotationKey, className);
        }
    }
}
