/*
 * Describes the system license item as a fixed hierarchy of SYSTEM and "Footprints" that ignores
 * whatever subtypes callers pass.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

public class SystemLicenseItemDescriptor implements LicenseItemDescriptor {
	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();
	
	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}
	
	SystemLicenseItemDescriptor() {
		_hierarchy.addHierarchyPair(LicenseItemType.SYSTEM, "Footprints");
	}

	@Override
	public long getAmount(List<String> subtypes) {
		NopUtils.unused(subtypes);
		
		// The amount is always one, whatever the subtypes list holds.
		return 1L;
	}

	@Override
	public LicenseItemHierarchy normalizeHierarchy(List<String> subtypes) {
		NopUtils.unused(subtypes);
		
		// Returns the descriptor's own hierarchy object, not a normalized copy.
		return _hierarchy;
	}
}
