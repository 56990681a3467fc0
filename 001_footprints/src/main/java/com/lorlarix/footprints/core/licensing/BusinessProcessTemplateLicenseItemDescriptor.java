/*
 * One-level descriptor whose hierarchy pairs BUSINESS_PROCESS_TEMPLATE with the template name
 * given at construction; the inherited getAmount throws UnsupportedOperationException.
 */
package com.lorlarix.footprints.core.licensing;

public class BusinessProcessTemplateLicenseItemDescriptor extends BaseLicenseItemDescriptor {
	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}

	BusinessProcessTemplateLicenseItemDescriptor(final String templateName) {
		_hierarchy.addHierarchyPair(LicenseItemType.BUSINESS_PROCESS_TEMPLATE, templateName);
	}	
}
