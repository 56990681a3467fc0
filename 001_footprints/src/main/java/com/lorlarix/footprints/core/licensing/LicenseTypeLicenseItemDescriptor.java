/*
 * Describes a license-type item whose hierarchy is a single LICENSE pair carrying the subtype,
 * CUSTOMER when none is given, and counts the users under it. getAmount branches on the first
 * normalized subtype and delegates the count to a UserManagementHelper bean looked up from the
 * Spring context on each call.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;

import java.util.List;

/**
 * @see {@link LicenseItemDescriptor}
 *
 */
public class LicenseTypeLicenseItemDescriptor extends BaseLicenseItemDescriptor {

    static final String CUSTOMER_LICENSE_SUBTYPE = "CUSTOMER";

    private final LicenseItemHierarchy _hierarchy;

    @Override
    public LicenseItemHierarchy getHierarchy() {
        return _hierarchy;
    }

    /**
     * @param licenseSubtype license subtype; the customer subtype is used when null
     */
    LicenseTypeLicenseItemDescriptor(String licenseSubtype) {
        String subtype = (licenseSubtype == null) ? CUSTOMER_LICENSE_SUBTYPE : licenseSubtype;
        _hierarchy = new LicenseItemHierarchy();
        _hierarchy.addHierarchyPair(LicenseItemType.LICENSE, subtype);
    }

    @Override
    public long getAmount(List<String> subtypes) {
        String[] normalizedSubtypes = normalizeSubtypes(subtypes);
        // '*' calls countAll; 'customer' in any letter case counts customers; any other subtype is
        // passed unchanged to the agent count by license type.
        if (normalizedSubtypes[0].equals("*")) {
            return getUserManagementService().countAll();
        } else {
            if (normalizedSubtypes[0].equalsIgnoreCase(CUSTOMER_LICENSE_SUBTYPE)) {
                return getUserManagementService().countCustomers();
            } else {
                return getUserManagementService().countAgentsByLicenseType(normalizedSubtypes[0]);
            }
        }

    }


    /** Looks up the user management helper from the Spring context.
     * @return UserManagementHelper
     */
    UserManagementHelper getUserManagementService() {
        return CoreSpringContext.getApplicationContext().getBean(UserManagementHelper.class);
    }

}
