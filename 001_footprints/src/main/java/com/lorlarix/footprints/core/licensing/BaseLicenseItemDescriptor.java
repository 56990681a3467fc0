package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class BaseLicenseItemDescriptor implements LicenseItemDescriptor {
	@Override
	public LicenseItemHierarchy normalizeHierarchy(final List<String> subtypes) {
		final String[] normalizedSubtypes = normalizeSubtypes(subtypes);
		final int length = getHierarchy().getSize();
		final LicenseItemHierarchy normalizedHierarchy = new LicenseItemHierarchy ();
		for (int i = 0; i < length; i++) {
			normalizedHierarchy.addHierarchyPair(getHierarchy().getTypeAtPosition(i), normalizedSubtypes[i]);
	    }
		return normalizedHierarchy;
	}

	@Override
	public long getAmount(final List<String> subtypes) {
		NopUtils.unused(subtypes);
		throw new UnsupportedOperationException("Operation getAmount() is not supported for hierarchy '" + getHierarchy().toString() + "'");
	}
	
	/*
	 * Expected incoming subtypes names in the list represents types in the strict order. 
	 * Subtypes name replacements can be set explicitly or by default
	 * Use '_' at any position if subtype name replacement should as default
	 */
	protected final String[] normalizeSubtypes(final List<String> incomingSubtypes) {
		final LicenseItemHierarchy hierarchy = getHierarchy();
		
		if (CollectionUtils.isEmpty(incomingSubtypes))
			throw new IllegalArgumentException("incomingSubtypes are empty!");
		
		if (StringUtils.isBlank(incomingSubtypes.get(0)))
			throw new IllegalArgumentException("At least one subtype is expected in incomingSubtypes!");
		
		final int length = hierarchy.getSize();
		final String[] normilizedSubtypes = new String [length];
		for (int i = 0; i < length; i++) {
			String validatedSubtype = hierarchy.getSubtypeAtPosition(i); 
			
			// Check if we have subtype name replacement explicitly specified
			if (incomingSubtypes.size() > i && StringUtils.isNotBlank(incomingSubtypes.get(i)) && !incomingSubtypes.get(i).equals("_"))
				validatedSubtype = incomingSubtypes.get(i);
			normilizedSubtypes[i] = validatedSubtype;
	    }
		return normilizedSubtypes;
	}
}
