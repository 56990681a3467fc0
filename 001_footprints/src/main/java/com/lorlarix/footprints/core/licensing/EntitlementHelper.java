/*
 * Static entry point for license checks. It lazily caches an EntitlementProcessor from the factory
 * and a UserManagementHelper from the Spring context, and sends each check through the processor.
 * The mode is looked up first and mapped to NOT_ENTITLED or EXPIRED_LICENSE errors, and creation
 * then also calls tryAddAmount. Nested checks and available-amount queries walk every level of the
 * processor's hierarchy. The boolean and amount variants turn these exceptions into false or 0.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class EntitlementHelper {
	private static final Log LOG = LogFactory.getLog();
	
	/**
	 * Same -1 marker as Entitlement.UNLIMITED_AMOUNT; getAvailableAmount returns it only when no
	 * positive maximum applies.
	 */
	public static final long UNLIMITED_AMOUNT = -1;

	private static EntitlementProcessor _EntitlementProcessor;
	private static UserManagementHelper _UserManagementService;
	
	/**
	 * Resolved on first use and then kept, so later calls reuse the same instance unless
	 * setEntitlementProcessor replaces it.
	 */
	private static EntitlementProcessor getEntitlementProcessor() {
		if (_EntitlementProcessor == null) {
			_EntitlementProcessor = EntitlementProcessorFactory.getInstance();
		}
		return _EntitlementProcessor;
	}

	/**
	 * Package-private override of the cached processor; passing null makes the next call reload it
	 * from the factory.
	 */
	static void setEntitlementProcessor(final EntitlementProcessor entitlementProcessor) {
		_EntitlementProcessor = entitlementProcessor;
	}

	private static UserManagementHelper getUserManagementService() {
		if (_UserManagementService == null) {
			_UserManagementService = CoreSpringContext.getApplicationContext().getBean(UserManagementHelper.class);
		}
		return _UserManagementService;
	}
	
	/**
	 * Passing null makes the next lookup fetch the bean from the Spring context again.
	 */
	static void setUserManagementService(final UserManagementHelper userManagementService) {
		_UserManagementService = userManagementService;
	}
	
	private EntitlementHelper() {
	}
	
	public static Map<LicenseItemHierarchy, Entitlement> getEntitlements () {
		final Map<LicenseItemHierarchy, Entitlement> entitlements = getEntitlementProcessor().getEntitlements();
		return entitlements;
	}
	
	public static void validateEntitlementCreation(final LicenseItemType licenseItemType, final String ... subtypes) {
		// One item is assumed when no amount is given.
		validateEntitlementCreation(licenseItemType, subtypes, 1);
	}
	
	/**
	 * NOT_AVAILABLE is reported before EXPIRED, and the amount check runs only for ENTITLED or
	 * NOT_DEFINED modes. A non-null result from tryAddAmount is treated as the limiting
	 * entitlement, and its name and maximum go into MAX_LICENSED_AMOUNT_EXCEEDED.
	 */
	public static void validateEntitlementCreation(final LicenseItemType licenseItemType, final String [] subtypes, final int amountToAdd) {
		final Entitlement entitlement = getEntitlementProcessor().getEntitlementMode(licenseItemType, subtypes);
		final EntitlementMode entitlementMode = entitlement.getEntitlementMode();
		if (entitlementMode.equals(EntitlementMode.NOT_AVAILABLE)) {
			// 1. Check entitlement itself
			throw new LicensingServiceException(LicensingServiceErrorCode.NOT_ENTITLED, new String [] {entitlement.getFeatureName()});
		}
		if (entitlementMode.equals(EntitlementMode.EXPIRED)) {
			throw new LicensingServiceException(LicensingServiceErrorCode.EXPIRED_LICENSE, new Object [] {entitlement.getExpirationDate()});
		}
		final Entitlement applicableEntitlement = getEntitlementProcessor().tryAddAmount(licenseItemType, subtypes, amountToAdd);
		if (applicableEntitlement != null) {
			final long maxAllowedAmount = applicableEntitlement.getMaxAmount();
			throw new LicensingServiceException(LicensingServiceErrorCode.MAX_LICENSED_AMOUNT_EXCEEDED, new Object [] {applicableEntitlement.getFeatureName(), maxAllowedAmount});
		}
	}

	public static void validateEntitlementAccess(final LicenseItemType licenseItemType, final String ... subtypes) {
		final Entitlement applicableEntitlement = getEntitlementProcessor().getEntitlementMode(licenseItemType, subtypes);
		final EntitlementMode entitlementMode = applicableEntitlement.getEntitlementMode();
		// Only NOT_AVAILABLE is rejected; EXPIRED, ENTITLED and NOT_DEFINED all pass.
		if (entitlementMode == EntitlementMode.NOT_AVAILABLE) {
			throw new LicensingServiceException(LicensingServiceErrorCode.NOT_ENTITLED, new String [] {applicableEntitlement.getFeatureName()});
		}
	}
	
	public static void validateEntitlementModification(final LicenseItemType licenseItemType, final String ... subtypes) {
		final Entitlement applicableEntitlement = getEntitlementProcessor().getEntitlementMode(licenseItemType, subtypes);
		final EntitlementMode entitlementMode = applicableEntitlement.getEntitlementMode();
		// Both EXPIRED and NOT_AVAILABLE are rejected here, while ENTITLED and NOT_DEFINED pass.
		if (entitlementMode == EntitlementMode.EXPIRED) {
			throw new LicensingServiceException(LicensingServiceErrorCode.EXPIRED_LICENSE, new Object [] {applicableEntitlement.getExpirationDate()});
		} 
		if (entitlementMode == EntitlementMode.NOT_AVAILABLE) {
			throw new LicensingServiceException(LicensingServiceErrorCode.NOT_ENTITLED, new String [] {applicableEntitlement.getFeatureName()});
		}
	}
	/**
	 * Checks access at every level of the processor's hierarchy, giving each level the subtypes
	 * from its own position to the end. Example: for a two-level hierarchy with subtypes [op,
	 * sub], it validates (type at 0, [op, sub]) and then (type at 1, [sub]); the first
	 * NOT_AVAILABLE level throws.
	 */
	public static void validateEntitlementNestedAccess(final LicenseItemType licenseItemType, final String ... subtypes) {
		final LicenseItemHierarchy hierarchy = getEntitlementProcessor().getHierarchy(licenseItemType, subtypes);
		final int size = hierarchy.getSize();
		final List<String> normalizedSubtypes = hierarchy.getSubtypes();
		for (int i = 0; i < size; i++) {
			final LicenseItemType type = hierarchy.getTypeAtPosition(i);
			final String [] strings = normalizedSubtypes.subList(i, size).toArray(new String [size - i]);
			validateEntitlementAccess(type, strings);
		}
	}
	
	/*
	 * Method returns true if Customer License is valid, false if it is not valid but the user is SystemAdministrator  
	 * Throws LicensingServiceException exception if the user has no licence type or is not Administrator and Customer License has been expired  
	 */
	public static boolean isLicenseValid(Long executorId) {
		if (getEntitlementProcessor().isLicenseValid()) {
			return true;
		}
		
		SystemProfile systemProfile = getUserManagementService().getSystemProfileByUserId(executorId);
		// The licence type check runs before the role check, so an administrator with no licence
		// type still gets CUSTOMER_LICENSE_EXPIRED.
		if (systemProfile.getLicenceType() == null) {
			throw new LicensingServiceException(LicensingServiceErrorCode.CUSTOMER_LICENSE_EXPIRED);
		}

		if (systemProfile.getRole().isSystemAdministrator()) {
			return false;
		}

		throw new LicensingServiceException(LicensingServiceErrorCode.AGENT_LICENSE_EXPIRED);
	}
	
	public static boolean isEntitled(final LicenseItemType itemType, final String ... subtypes) {
		try {
			validateEntitlementAccess(itemType, subtypes);
			return true;
		} catch (LicensingServiceException lex) {
			return false;
		}
	}
	
	public static boolean isUnlimitedCount(final LicenseItemType licenseItemType, final String ... subtypes) {
		final long availableAmount = getAvailableAmount(licenseItemType, subtypes);
		// getAvailableAmount returns -1, 0 or a positive count, so this is true exactly for the
		// unlimited -1 result; a denied item, reported as 0, counts as limited.
		if (availableAmount > UNLIMITED_AMOUNT) {
			return false;
		}
		return true;
	}
	
	public static long getAvailableAmount(final LicenseItemType licenseItemType, final String ... subtypes) {
		try {
			// Any NOT_AVAILABLE level of the hierarchy throws here, lands in the catch and yields
			// 0.
			validateEntitlementNestedAccess(licenseItemType, subtypes);
			final Pair<Long, Long> maxAndUsedAmount = getEntitlementProcessor().getMaxAndUsedAmount(licenseItemType, subtypes);
			if (maxAndUsedAmount == null || maxAndUsedAmount.getFirstElement() < 1) {
				// No positive maximum means the amount is unlimited
				return UNLIMITED_AMOUNT;
			}
			final long usedAmount = maxAndUsedAmount.getSecondElement();
			// Example: a maximum of 10 with 4 used gives 6. A maximum of 5 with 7 used gives -2,
			// which is clamped to 0 below. A maximum of 0, or a null pair, already returned -1
			// above.
			final long availableAmount = maxAndUsedAmount.getFirstElement() - usedAmount;
			if (availableAmount < 0) {
				return 0; // Should never exceed, but it is possible
			}
			return availableAmount;
		} catch (Throwable t) {
			LOG.debug("Amount of items is not accessible because of license violation on higher level of hierarchy.");
			return 0;
		}
	}
	
	public static void invalidateEntitlementCache() {
		getEntitlementProcessor().invalidateCaches();
	}

	public static Map<String, String> transformItemSubtypesToItemHierarchyMap(final List<DefinitionSubtype> subtypes) {
		// Keys are subtype names and values are their parents' names; Collectors.toMap throws
		// IllegalStateException when two subtypes share a name.
		return subtypes.stream().collect(Collectors.toMap(
				DefinitionSubtype::getName, 
				EntitlementHelper::getParentName));
	}
	
	/**
	 * A subtype with no parent maps to null.
	 */
	private static String getParentName(final DefinitionSubtype subtype) {
		if (subtype.getParent() != null) {
			return subtype.getParent().getName();
		}
		return null;
	}
}
