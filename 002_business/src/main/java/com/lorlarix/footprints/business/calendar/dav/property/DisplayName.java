/*
 * Holds a resource's display name as the displayname property; getDisplayName casts the stored
 * value back to String.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

public class DisplayName extends StandardDavProperty {

	public DisplayName(String displayName) {
		super(DavPropertyName.DISPLAYNAME, displayName, false);
	}
	
	/**
	 * Return display name.
	 */
	public String getDisplayName() {
		return (String)getValue();
	}
}
