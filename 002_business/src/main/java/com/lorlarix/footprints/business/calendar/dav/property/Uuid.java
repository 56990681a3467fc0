/*
 * Wraps an identifier string as the protected UUID property from ExtendedDavConstants.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import com.lorlarix.footprints.business.calendar.dav.ExtendedDavConstants;

public class Uuid extends StandardDavProperty {

	public Uuid(String uuid) {
		super(ExtendedDavConstants.UUID, uuid, true);
	}
}
