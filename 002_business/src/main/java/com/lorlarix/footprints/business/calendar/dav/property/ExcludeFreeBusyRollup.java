/*
 * Stores a boolean, boxed by Boolean.valueOf, as the EXCLUDEFREEBUSYROLLUP property, with the
 * protected flag true.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import com.lorlarix.footprints.business.calendar.dav.ExtendedDavConstants;

public class ExcludeFreeBusyRollup extends StandardDavProperty {

	public ExcludeFreeBusyRollup(boolean exclude) {
		super(ExtendedDavConstants.EXCLUDEFREEBUSYROLLUP, Boolean.valueOf(exclude), true);
	}
}
