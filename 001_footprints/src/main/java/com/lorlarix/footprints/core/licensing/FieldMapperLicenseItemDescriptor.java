/*
 * Describes field mapper license items with a one-level hierarchy that pairs FIELD_MAPPER with the
 * subtype "*".
 */
package com.lorlarix.footprints.core.licensing;

/**
 * <b>FieldMapperLicenseItemDescriptor</b>.
 */
public class FieldMapperLicenseItemDescriptor extends BaseLicenseItemDescriptor {

    private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

    @Override
    public LicenseItemHierarchy getHierarchy() {
        return _hierarchy;
    }

    /**
     * Package-private, so only code in this package creates instances.
     */
    FieldMapperLicenseItemDescriptor() {
        _hierarchy.addHierarchyPair(LicenseItemType.FIELD_MAPPER, "*");
    }

}
