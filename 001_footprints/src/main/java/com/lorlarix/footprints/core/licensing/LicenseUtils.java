/*
 * Static helpers that check a parsed License and derive its entitlements. getEntitlements turns
 * each item into an Entitlement grouped by item type and then hierarchy, keeping those started by
 * the given date; validateEntitlements walks that map and reports children whose matching parent
 * is NOT_AVAILABLE. validateTranslatableContent compares group and item strings with labels
 * reflected from LicenseTranslatableContent, while validateSchema and validateHierarchy throw
 * LicensingServiceException instead of collecting messages. A License held in a static field backs
 * getLicenseCode.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.validation.Schema;

import org.w3c.dom.Document;

public final class LicenseUtils {

	private static final Log LOG = LogFactory.getLog();

	/**
	 * The leading slash makes the class-relative resource lookup resolve from the classpath root.
	 */
	private static final String LICENSE_SCHEMA_FILE_NAME = "/footprints-license-v1.xsd";
	/**
	 * Loaded by name with Class.forName; if the class is renamed or moved, the
	 * ClassNotFoundException is only logged, the known set comes back empty and every group name,
	 * item name and description is reported as untranslated.
	 */
	private static final String LICENSE_TRANSLATABLE_CONTENT_CLASS_NAME = "com.lorlarix.footprints.core.licensing.LicenseTranslatableContent";
	private static final String TRANSLATABLE_CONTENT_FILE_ERROR = "LicenseTranslatableContent Annotation Error";
	private static final String TRANSLATABLE_CONTENT_VALIDATION_ERROR = "Untranslated License Content";
	private static final String NEW_TRANSLATABLE_CONTENT_FOUND_FORMAT = "New %s found: [%s]. Please add a new constant with this value to LicenseTranslatableConstant class.";
	private static final String ANNOTATION_NAMESPACE_ERROR_FORMAT = "Error: Incorrect annotation namespace value used: [%s]. Must be set to: [TranslationNamespace.LICENSE]. Please correct.";
	private static final String ANNOTATION_ELEMENT_ERROR_FORMAT = "Error: annotation element value: [%s] must match string constant value: [%s]. Please correct.";
	private static final String LICENSE_ITEM_GROUP_NAME = "LicenseItemGroup name";
	private static final String LICENSE_ITEM_NAME = "LicenseItem name";
	private static final String LICENSE_ITEM_DESCRIPTION = "LicenseItem description";
	/**
	 * A possible parent whose first subtype is concrete is ignored when its closeness is 1 to 4
	 * and checked when it is 5 or more.
	 */
	private static final int SAME_SUBTYPE_CLOSENESS = 5;


	/**
	 * Filled with the parent hierarchy's string form and the parent entitlement's feature name.
	 */
	static final String PARENT_DISABLED = "Parent hierarchy '%s' (feature '%s') is disabled.";

	private static License _License ;


	/**
	 * @param license the _License to set
	 */
	static void setLicense(License license) {
		_License = license;
	}


	protected static License getLicense() {
		return _License;
	}

	private LicenseUtils() {
	}

	/**
	 * Reports license items whose parent entitlement is disabled.
	 *
	 * @param license
	 * @param currentDate
	 * @return pairs of feature name and error message
	 */
	public static Collection<Pair<String, String>> validateEntitlements(License license, Date currentDate) {
		// Only entitlements started by currentDate are in the map, so a not-yet-started parent or
		// child is never compared; expiry is not checked here.
		Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> entitlements = getEntitlements(license, currentDate);
		// child/parent validation
		Collection<Pair<String, String>> validationMessages = new ArrayList<>();
		Set<Entry<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>>> entitlementEntries = entitlements.entrySet();
		for (Entry<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> entitlementEntry : entitlementEntries) {
			LicenseItemType parent = entitlementEntry.getKey().getParent();
			// Types with no parent, and types whose parent type has no started entitlement,
			// produce no messages.
			if (parent != null) {
				Map<LicenseItemHierarchy, Entitlement> parentEntitlement = entitlements.get(parent);
				if (parentEntitlement != null) {
					Map<LicenseItemHierarchy, Entitlement> currentEntitlements = entitlementEntry.getValue();
					for (Entry<LicenseItemHierarchy, Entitlement> currentEntitlementEntry : currentEntitlements.entrySet()) {
						// generate "parents" for current
						LicenseItemHierarchy currentParent = new LicenseItemHierarchy();
						// Need only hierarchy of the current node - we can assume that it is valid:
						currentParent.addHierarchyPair(currentEntitlementEntry.getKey().getHierarchy().get(1));
						// look which "parents" are exist
						for (Entry<LicenseItemHierarchy, Entitlement> parentEntitlementEntry : parentEntitlement.entrySet()) {
							LicenseItemHierarchy possibleParent = parentEntitlementEntry.getKey();
							long closeness = possibleParent.howClose(currentParent);
							// A closeness of zero or less means this parent entry does not match
							// the child.
							if (closeness > 0) {
								// 1) disabled direct parent - validation error
								// 2) enabled parent - ok
								// skip specific (concrete) subtype
								if ((closeness < SAME_SUBTYPE_CLOSENESS) && isConcreteSubtype(possibleParent.getSubtypeAtPosition(0))) {
									continue;
								}
								// disabled?
								Entitlement entitlement = parentEntitlementEntry.getValue();
								// Any mode other than NOT_AVAILABLE counts as enabled; one child
								// can collect several messages, one for each disabled matching
								// parent.
								if (entitlement.getEntitlementMode().equals(EntitlementMode.NOT_AVAILABLE)) {
									String featureName = currentEntitlementEntry.getValue().getFeatureName();
									String errorMessage = String.format(
											PARENT_DISABLED,
											possibleParent, entitlement.getFeatureName());
									Pair<String, String> validationMessage = new Pair<>(featureName, errorMessage);
									validationMessages.add(validationMessage);
								}
							}
						}
					}
				}
			}
		}
		return validationMessages;
	}

	static void validateHierarchy(LicenseItemHierarchy licenseItemHierarchy) {
		List<LicenseKeyValuePair<LicenseItemType, String>> hierarchy = licenseItemHierarchy.getHierarchy();
		// Pairs are checked two at a time: index 0 against 1, 2 against 3. With three pairs A, B,
		// C only B is checked as A's parent; C has no partner and the B to C link is not checked.
		for (int i = 0; i < hierarchy.size(); i += 2) {
			LicenseItemType child = hierarchy.get(i).getKey();
			int parentIndex = i + 1;
			if (parentIndex < hierarchy.size()) {
				LicenseItemType parent = hierarchy.get(parentIndex).getKey();
				if (!parent.equals(child.getParent())) {
					throw new LicensingServiceException(LicensingServiceErrorCode.INVALID_PARENT_IN_HIERARCHY, new Object[]{child, child.getParent(),
							parent});
				}
			}
		}
	}

	/**
	 * @param document
	 * @param schemaFile
	 *            schema to validate against; the bundled schema is used when null
	 */
	static void validateSchema(Document document, File schemaFile) {
		InputStream licenseSchemaInputStream = null;
		try {
			if (schemaFile == null) {
				licenseSchemaInputStream = LicenseBuilder.class.getResourceAsStream(LICENSE_SCHEMA_FILE_NAME);
			} else {
				licenseSchemaInputStream = new FileInputStream(schemaFile);
			}
			Schema schema = XmlUtils.createSchema(licenseSchemaInputStream);
			XmlUtils.validateDocument(document, schema);
		} catch (Throwable ex) {
			throw new LicensingServiceException(LicensingServiceErrorCode.LICENSE_SCHEMA_NOT_VALID, ex);
		} finally {
			if (licenseSchemaInputStream != null) {
				try {
					licenseSchemaInputStream.close();
				} catch (IOException e) {
					LOG.error(e, "Unable to close licenseSchemaInputStream.");
				}
			}
		}
	}

	public static Collection<Pair<String, String>> validateTranslatableContent(License license) {
		Collection<Pair<String, String>> validationMessages = new ArrayList<>();
		List<LicenseItemGroup> licenseItemGroups = license.getGroups();
		// Annotation errors from the reflected class are added to the same list first, so they
		// come before the license messages; the set holds only values that passed those checks.
		Set<String> currentTranslatableStrings = getCurrentTranslatableContent(validationMessages);
		for (LicenseItemGroup group : licenseItemGroups) {
			String groupName = group.getName();
			if (!currentTranslatableStrings.contains(groupName)) {
				String errorMessage = String.format(NEW_TRANSLATABLE_CONTENT_FOUND_FORMAT, LICENSE_ITEM_GROUP_NAME, groupName);
				Pair<String, String> validationMessage = new Pair<>(TRANSLATABLE_CONTENT_VALIDATION_ERROR, errorMessage);
				validationMessages.add(validationMessage);
			}

			List<LicenseItem> licenseItems = group.getItems();
			for (LicenseItem licenseItem : licenseItems) {
				String licenseItemName = licenseItem.getName();
				String licenseItemDescription = licenseItem.getDescription();
				if (!currentTranslatableStrings.contains(licenseItemName)) {
					String errorMessage = String.format(NEW_TRANSLATABLE_CONTENT_FOUND_FORMAT, LICENSE_ITEM_NAME, licenseItemName);
					Pair<String, String> validationMessage = new Pair<>(TRANSLATABLE_CONTENT_VALIDATION_ERROR, errorMessage);
					validationMessages.add(validationMessage);
				}

				// Descriptions are checked against the same label set as names; a null description
				// is never in the set and is reported as the text null.
				if (!currentTranslatableStrings.contains(licenseItemDescription)) {
					String errorMessage = String.format(NEW_TRANSLATABLE_CONTENT_FOUND_FORMAT, LICENSE_ITEM_DESCRIPTION, licenseItemDescription);
					Pair<String, String> validationMessage = new Pair<>(TRANSLATABLE_CONTENT_VALIDATION_ERROR, errorMessage);
					validationMessages.add(validationMessage);
				}
			}
		}

		return validationMessages;
	}

	static Set<String> getCurrentTranslatableContent(Collection<Pair<String, String>> validationMessages) {
		Set<String> currentTranslatableStrings = new HashSet<>();
		try {
			Class translatableJavaClass = Class.forName(LICENSE_TRANSLATABLE_CONTENT_CLASS_NAME);

			Field[] translatableJavaClassDeclaredFields = translatableJavaClass.getDeclaredFields();

			for (Field field : translatableJavaClassDeclaredFields) {

				int fieldModifiers = field.getModifiers();
				// Fields that are not static final String, or carry no TranslatableSpecification,
				// are skipped without any message.
				boolean isDeclarativeField = (Modifier.isStatic(fieldModifiers) && Modifier.isFinal(fieldModifiers) && field.getType()
						.equals(String.class));

				if (isDeclarativeField) {
					TranslatableSpecification translationAnnotation = field.getAnnotation(TranslatableSpecification.class);
					if (translationAnnotation != null) {
						field.setAccessible(true);
						// For a static field the object passed to get is ignored, so passing the
						// Class works.
						String nativeStringValue = field.get(translatableJavaClass).toString();
						String elementValue = translationAnnotation.element();
						TranslationNamespace translationNamespace = translationAnnotation.namespace();

						if (translationNamespace == TranslationNamespace.LICENSE) {
							// Example: element 'Change approvers' against value 'Change Approvers'
							// passes here and 'Change Approvers' is added; the later lookup of
							// license strings is exact, so they must match the value's casing.
							if (nativeStringValue.equalsIgnoreCase(elementValue)) {
								currentTranslatableStrings.add(nativeStringValue);
							} else {
								String errorMessage = String.format(ANNOTATION_ELEMENT_ERROR_FORMAT, elementValue, nativeStringValue);
								Pair<String, String> validationMessage = new Pair<>(TRANSLATABLE_CONTENT_FILE_ERROR, errorMessage);
								validationMessages.add(validationMessage);
							}
						} else {
							String errorMessage = String.format(ANNOTATION_NAMESPACE_ERROR_FORMAT, translationNamespace.toString());
							Pair<String, String> validationMessage = new Pair<>(TRANSLATABLE_CONTENT_FILE_ERROR, errorMessage);
							validationMessages.add(validationMessage);
						}
					}
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException ex) {
			LOG.error(ex, "Unable to close licenseSchemaInputStream.");
		}
		return currentTranslatableStrings;
	}

	/**
	 * @param license
	 * @param currentDate
	 *            only items started by this date are included
	 */
	static Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> getEntitlements(License license, Date currentDate) {
		// hierarchical structure of type and hierarchy [currently] includes only 2 levels: entitlementType, feature
		Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> entitlements = new HashMap<>();

		Map<String, LicenseItem> items = license.getItems();
		// By default, Entitlement expires on the same date when the license expires
		Date licenseExpirationDate = license.getExpirationDate();

		for (LicenseItem item : items.values()) {
			LicenseItemHierarchy hierarchy = item.getHierarchy();
			String featureName = item.getName();
			// default
			Date endDate = defaultIfNull(item.getEndDate(), licenseExpirationDate);
			Entitlement entitlement = new Entitlement(featureName, endDate);

			if (item.getIsLicensed()) {
				entitlement.setEntitlementMode(EntitlementMode.ENTITLED);
			}
			// A quantity takes precedence: an item that is licensed and has a quantity ends up
			// NOT_DEFINED with that maximum, not ENTITLED. An item with neither keeps the
			// Entitlement's initial mode.
			if (item.getQuantity() != null) {
				entitlement.setMaxAmount(item.getQuantity().intValue());
				entitlement.setEntitlementMode(EntitlementMode.NOT_DEFINED);
			}
			// The start date must be non-null, because isStarted compares it with currentDate
			// directly.
			entitlement.setFromDate(item.getStartDate());

			if (isStarted(entitlement, currentDate)) {
				LicenseItemType hierarchyType = hierarchy.getType();
				// Two items with the same type and an equal hierarchy share one slot; the item
				// iterated last replaces the earlier one.
				if (entitlements.containsKey(hierarchyType)) {
					entitlements.get(hierarchyType).put(hierarchy, entitlement);
				} else {
					Map<LicenseItemHierarchy, Entitlement> element = new HashMap<>();
					element.put(hierarchy, entitlement);
					entitlements.put(hierarchyType, element);
				}
			}
		}
		return entitlements;
	}

	/**
	 * @param date
	 * @param defaultDate
	 * @return date, or defaultDate when date is null
	 */
	static Date defaultIfNull(Date date, Date defaultDate) {
		if (date == null) {
			return defaultDate;
		}
		return date;
	}

	/**
	 * @param entitlement
	 * @param currentDate
	 * @return true if the entitlement is started and not expired
	 */
	static boolean isActual(Entitlement entitlement, Date currentDate) {
		if (!isStarted(entitlement, currentDate)) {
			return false;
		}
		if (isExpired(entitlement, currentDate)) {
			return false;
		}
		return true;
	}

	/**
	 * @param entitlement
	 * @param currentDate
	 * @return true if the from date is not after currentDate
	 */
	static boolean isStarted(Entitlement entitlement, Date currentDate) {
		// compareTo returns 0 or a negative value when fromDate is on or before currentDate, so
		// equal dates count as started.
		if (entitlement.getFromDate().compareTo(currentDate) < 1) {
			return true;
		}
		return false;
	}

	static boolean isExpired(Entitlement entitlement, Date currentDate) {
			return isExpirationDatePassed(entitlement.getExpirationDate(), currentDate);
		}

	/**
	 * Gets the license code from the license
	 *
	 * @return the license code, or an empty string when no license is set
	 */
	public static String getLicenseCode() {
		if (_License != null) {
			return _License.getLicenseCode();
			}
		return "";
		}

	/**
	 * @param expirationDate
	 * @param currentDate
	 * @return true if currentDate is later than one day after expirationDate
	 */
	static boolean isExpirationDatePassed(Date expirationDate, Date currentDate) {
		boolean expired = false;
		// No expiration date means the entitlement never expires.
		if (expirationDate != null) {
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(currentDate);
			Calendar expirationCalendar = Calendar.getInstance();
			expirationCalendar.setTime(expirationDate);
			// The license stays valid for one day after the expiration date
			expirationCalendar.add(Calendar.DATE, 1);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Current date: {0}",currentDate);
				LOG.debug("License expires after: {0} ",expirationDate);
			}
			// Only a strictly later time counts. Example: an expiration of day D at 00:00 moves
			// the limit to day D+1 at 00:00; a current time exactly at that limit is not expired,
			// one second later is.
			if (currentCalendar.after(expirationCalendar)) {
				expired = true;
			}
		}
		return expired;
	}

	/**
	 * @param subtypeAtPosition
	 * @return false for the wildcard "*" and the "_" subtype, true otherwise
	 */
	private static boolean isConcreteSubtype(String subtypeAtPosition) {
		if (subtypeAtPosition.equals("*")
				|| subtypeAtPosition.equals("_")) {
			return false;
		}
		return true;
	}

}
