/*
 * Stores a collection marker string, such as the factory's "1" or "0", as the protected
 * iscollection property.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

public class IsCollection extends StandardDavProperty {

	public IsCollection(String isCollection) {
		super(DavPropertyName.ISCOLLECTION, isCollection, true);
	}
}
