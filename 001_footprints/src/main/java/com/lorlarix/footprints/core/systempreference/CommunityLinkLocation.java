package com.lorlarix.footprints.core.systempreference;

/**
 * Enumeration used for storing Community Link Location.
 * 
 */
public enum CommunityLinkLocation {

	/** Link displayed in Header. */
	HEADER,

	/** Link not used. */
	DISABLED;

}
