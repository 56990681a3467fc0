/*
 * Defines a license item by its hierarchy, an amount computed from string arguments, and a
 * hierarchy normalized from them.
 */
package com.lorlarix.footprints.core.licensing;

import java.util.List;

public interface LicenseItemDescriptor{
	public LicenseItemHierarchy getHierarchy();
	public long getAmount(List<String> arguments);
	public LicenseItemHierarchy normalizeHierarchy(List<String> arguments);
}
