/*
 * Describes external address book license items with a one-level hierarchy that pairs
 * EXTERNAL_ADDRESSBOOK with the subtype "*".
 */
package com.lorlarix.footprints.core.licensing;

/**
 * <b>ExternalAddressBookLicenseItemDescriptor</b>.
 */
public class ExternalAddressBookLicenseItemDescriptor extends BaseLicenseItemDescriptor {

    private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

    @Override
    public LicenseItemHierarchy getHierarchy() {
        return _hierarchy;
    }

    /**
     * Package-private, so only code in this package creates instances.
     */
    ExternalAddressBookLicenseItemDescriptor() {
        _hierarchy.addHierarchyPair(LicenseItemType.EXTERNAL_ADDRESSBOOK, "*");
    }

}
