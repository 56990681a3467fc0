/*
 * Command-line tool that finds the classes under the scan package that are assignable to
 * Translatable and reads, by reflection, their static final String fields annotated with
 * TranslatableSpecification. Each such field becomes an en_US StringResourceValue for the given
 * application version, and the collected values are written as one XML export file. The steps run
 * in a fixed order over shared instance state: option parsing, then class discovery, then field
 * extraction with duplicate checks, then export. The collections are filled but never cleared, so
 * one instance serves one run.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationExportManager;
import com.lorlarix.footprints.core.translation.TranslationStringHelper;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.core.type.filter.AssignableTypeFilter;

public final class JavaStringsScannerTool {

	/**
	 * Exits with status 1 after printing the stack trace for any Throwable, and with 0 otherwise;
	 * the explicit exit ends the JVM even if other non-daemon threads are still running.
	 */
	public static void main(String[] args) {
		try {
			final JavaStringsScannerTool scanner = new JavaStringsScannerTool();

			scanner.scan(args);

		} catch (Throwable th) {
			System.out.println("\nERROR! Could not complete Java String scanning. Details:\n");
			th.printStackTrace();
			System.exit(1);
		}

		System.exit(0);
	}

	//////////////////////////////////////////////////////////////////////////
	// JavaStringsScanner Constants
	//////////////////////////////////////////////////////////////////////////	
	
	private static final String PROGRAM_NAME = JavaStringsScannerTool.class.getCanonicalName();

	// this top class is useful when the tool below is designated to search for java strings only in the sub-classes of that class.
	// the names of formal parameters are kept as "TOP_CLASS" not "SUPER_CLASS" to emphasize that this is a "top class of the class hierarchy".
	private static final Class<?> TOP_CLASS = Translatable.class;

	/**
	 * Written with slashes rather than dots and passed unchanged as the base package to the
	 * scanning provider.
	 */
	private static final String SCAN_PACKAGE_NAME = "com/lorlarix/footprints";
	
	/**
	 * Created directly inside the output location directory; an existing file of this name is
	 * overwritten.
	 */
	private static final String XML_OUTPUT_FILE_NAME = "java-strings-export.xml";
	
	// usage: command argument options
	private static final String OUTPUT_LOCATION_ARG = "outputlocation";	
	private static final String APP_VERSION_ARG = "version";
	
	/**
	 * scan() still checks for each option itself and throws the usage text when one is absent from
	 * the parsed result.
	 */
	private static final CommandLineOption[] CMD_LINE_OPTIONS = new CommandLineOption[] {
		new CommandLineOption(OUTPUT_LOCATION_ARG, "You must supply location where to create the output.", false, true),
		new CommandLineOption(APP_VERSION_ARG, "You must supply the application version.", false, true)
	};

	//////////////////////////////////////////////////////////////////////////
	// JavaStringsScanner Members
	//////////////////////////////////////////////////////////////////////////

	private String _appVersion;
	/**
	 * Both this and _appVersion are assigned by the public scan method before the private steps
	 * read them.
	 */
	private File _outputLocation;

	/**
	 * Maps a "namespace.element.usageType" key to the canonical name of the first class that
	 * claimed it; isAnnotationUnique reads and fills it.
	 */
	private final Map<String, String> _javaStringAnnotations = new HashMap<String, String>();
	private Map<String, String> getJavaStringAnnotations() {
		return _javaStringAnnotations;
	}
	
	/**
	 * Holds one value per accepted annotated field; its order follows class iteration and then
	 * declared-field order.
	 */
	private final List<StringResourceValue> _javaStrings = new ArrayList<StringResourceValue>();	
	private List<StringResourceValue> getJavaStrings() {
		return _javaStrings;
	}
	
	/**
	 * Its keys drive processJavaStringsClasses; HashMap defines no iteration order, so which of
	 * two duplicates counts as the first is not fixed.
	 */
	private final Map<Class, String> _translatableJavaStringsClasses = new HashMap<Class, String>();
	private Map<Class, String> getTranslatableJavaStringsClasses() {
		return _translatableJavaStringsClasses;
	}
	
	/**
	 * Duplicates are collected rather than thrown at once, so one run reports every clash.
	 */
	private final List<String> _errors = new ArrayList<String>();
	private List<String> getErrors() {
		return _errors;
	}
	private boolean hasErrors() {
		return getErrors().size() > 0;
	}

	//////////////////////////////////////////////////////////////////////////
	// JavaStringsScanner Implementation
	//////////////////////////////////////////////////////////////////////////

	protected void scan(String[] args) throws ScannerToolException {

		// A null array returns without output, so main still exits with status 0.
		if (args == null) {
			return;
		}
		
		// make sure there are arguments if not, return usage information.
		if (args.length == 0) {

			// With no arguments, the usage text becomes the exception message, which main prints.
			throw new ScannerToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}
		
		// parse the arguments.
		Map<String, List<String>> options;
		try {
			options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
			
		} catch (CommandLineUtilsException cluex) {

			throw new ScannerToolException(cluex);
		}
		
		// get the needed options.
		String optionValue;
		
		// get the output location:
		if ( ! options.keySet().contains(OUTPUT_LOCATION_ARG)) {
			
			throw new ScannerToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}
		
		// Only the first value is used if the option was given more than once.
		optionValue = options.get(OUTPUT_LOCATION_ARG).get(0);
		String outputLocation = optionValue;

		// get the application version:
		if ( ! options.keySet().contains(APP_VERSION_ARG)) {
			
			throw new ScannerToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}
		
		optionValue = options.get(APP_VERSION_ARG).get(0);
		String appVersion = optionValue;
		
		// Scan for the Java translatable strings.
		scanJavaClassesForTranslatableStrings(outputLocation, appVersion);
	}

	/**
	 * Public entry point that can also be called without command-line parsing; any failure other
	 * than ScannerToolException is wrapped into one.
	 */
	public void scanJavaClassesForTranslatableStrings(String outputLocation, String applicationVersion) throws ScannerToolException {

		System.out.println("\nScanning Java classes for translatable strings...");

		_appVersion = applicationVersion;
		_outputLocation = new File(outputLocation); 
		
		try {
			// first scan for java classes that have java strings.
			scanJavaClassesForTranslatableStrings();
			
			// process information about the classes discovered...
			processJavaStringsClasses();
			
			// export the java strings to a translations xml file.
			exportToTranslationsXml();
		
		} catch (ScannerToolException stex) {
			// Rethrown unchanged so the duplicate-annotation exception keeps its own message
			// instead of being wrapped again.
			throw stex;
			
		} catch (Throwable ex) {
			throw new ScannerToolException(ex);
		}
	}

	private void scanJavaClassesForTranslatableStrings() throws Exception {

		final TranslationClassPathScanningCandidateComponentProvider provider = new TranslationClassPathScanningCandidateComponentProvider(false);

		// AssignableTypeFilter accepts TOP_CLASS itself as well as every class or interface
		// assignable to it.
		provider.addIncludeFilter(new AssignableTypeFilter(TOP_CLASS));

		final Set<BeanDefinition> components = provider.findCandidateComponents(SCAN_PACKAGE_NAME);

		for (BeanDefinition component : components) {

			final String className = component.getBeanClassName();

			Class cls;
			try {
				// Class.forName also initializes the class, so its static initializers run here; a
				// failure prints the class name and rethrows, which aborts the whole scan.
				cls = Class.forName(className);

				// Adding one skips past the dot: for "a.b.Foo", lastIndexOf gives 3 and the
				// substring starts at 4, giving "Foo"; with no dot, -1 + 1 = 0 keeps the whole
				// name.
				final int lastDot = className.lastIndexOf('.') + 1;

				final String simpleClassName = className.substring(lastDot);

				getTranslatableJavaStringsClasses().put(cls, simpleClassName);

			} catch (Throwable ex) {

				System.out.println("\nERROR! Could not process class: " + className);
				System.out.println(ex.getLocalizedMessage());
				throw ex;
			}
		}
	}

	private void processJavaStringsClasses() throws IllegalAccessException, ScannerToolException {
		
		for (Class translatableJavaClass : getTranslatableJavaStringsClasses().keySet()) {
			
			extractClassInfo(translatableJavaClass);
		}
		
		// Checked only after every class has been processed, so no export is written if any
		// duplicate exists.
		if (hasErrors()) {

			System.out.println("\nERROR! DUPLICATE ANNOTATIONS EXIST\n");

			for (String error : getErrors()) {

				System.out.println(error);
			}

			throw new ScannerToolException("Duplicate @TranslatableSpecification annotations exist.");
		}
	}
	
	private void extractClassInfo(Class translatableJavaClass) throws IllegalAccessException {
		
		// find all fields in the class specification that is declarative and follows the rules
		// for translatable Java strings. 
		for (Field field : translatableJavaClass.getDeclaredFields()) {

			final int fieldModifiers = field.getModifiers();

			// Only static fields qualify, because the value is read later with the Class object as
			// the target, which Field.get ignores for static fields.
			final boolean isDeclarativeField = 
					Modifier.isStatic(fieldModifiers) &&
					Modifier.isFinal(fieldModifiers) &&
					field.getType().equals(String.class);

			// find all Java declarative Strings...
			if (isDeclarativeField) {

				// find only the declarative string fields that annotated with TranslatableSpecification
				final TranslatableSpecification translationAnnotation = field.getAnnotation(TranslatableSpecification.class);

				// The && short-circuits, so only annotated fields register a key. A duplicate
				// field is skipped while the first field with that key stays in the results.
				if (translationAnnotation != null && isAnnotationUnique(translatableJavaClass, translationAnnotation)) {
					
					// The locale is always en_US regardless of the annotation, and the release
					// carries the version given on the command line.
					final ResourceLocale locale = new ResourceLocale("en_US", "English - United States", true);
					
					final ProductRelease productRelease = new ProductRelease(_appVersion);
					
					// Allows private or otherwise inaccessible constants to be read by the get
					// call below.
					if ( ! Modifier.isPublic(fieldModifiers) || ! field.isAccessible()) {
						// make the field accessible, so we can get its value without any security checks
						field.setAccessible(true);
					}					
					// A constant whose value is null makes toString throw NullPointerException,
					// which aborts the run.
					final String nativeStringValue = field.get(translatableJavaClass).toString();
					
					final StringResourceValue javaStringResourceValue = TranslationStringHelper.createStringValue(
							translationAnnotation.element(), 
							translationAnnotation.namespace(), 
							locale, 
							productRelease, 
							nativeStringValue, 
							translationAnnotation.usageType(), 
							translationAnnotation.elementType());
					
					getJavaStrings().add(javaStringResourceValue);
				}
			}
		}
	}
	
	private void exportToTranslationsXml() throws IOException {

		System.out.println("Number of strings found: " + getJavaStrings().size());

		// When nothing was found, no file is written and any earlier export at that path is left
		// in place.
		if (getJavaStrings().size() > 0) {
			
			final String xmlExport = TranslationExportManager.exportLocale("en_US", getJavaStrings(), _appVersion);

			// Validate.notNull throws NullPointerException with this message if the export manager
			// returns null.
			Validate.notNull(xmlExport, "Locale export was not specified in environment properties.");

			final File outputFile = new File(_outputLocation, XML_OUTPUT_FILE_NAME);
			
			System.out.println("Exporting results to file: " + outputFile.getAbsolutePath());

			FileUtils.writeStringToFile(outputFile, xmlExport, CharacterEncoding.UTF_8.toString());
		}
	}
	
	private boolean isAnnotationUnique(Class translatableJavaClass, TranslatableSpecification translationAnnotation) {

		boolean isUnique = true;

		// sanity checks:
		final String errorMessage = "Null translation annotation in class: " + translatableJavaClass.getName();
		Validate.notNull(translationAnnotation, errorMessage);

		String namespace = translationAnnotation.namespace().toString();
		String element = translationAnnotation.element();
		String usageType = translationAnnotation.usageType().toString();
		String className = translatableJavaClass.getCanonicalName();

		// The key ignores elementType, so two fields that differ only in elementType count as
		// duplicates. For example, namespace X, element save and usageType LABEL give
		// "X.save.LABEL".
		String javaStringAnnotationKey = String.format("%s.%s.%s", namespace, element, usageType);

		// The map keeps the first class for each key, so every later duplicate is reported against
		// that first class.
		if (getJavaStringAnnotations().keySet().contains(javaStringAnnotationKey)) {

			isUnique = false;

			String originalClassName = getJavaStringAnnotations().get(javaStringAnnotationKey);

			String errorString = String.format("Duplicate java string annotation - namespace:%s, element:%s, usageType:%s found in class:%s, already exists in class:%s",
					namespace, element, usageType, className, originalClassName);

			getErrors().add(errorString);

		} else {

			getJavaStringAnnotations().put(javaStringAnnotationKey, className);
		}

		return isUnique;
	}
}
