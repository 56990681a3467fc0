/*
 * Wraps an entity tag string as the getetag property, with false as its protected flag.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

public class Etag extends StandardDavProperty {

	public Etag(String etag) {
		super(DavPropertyName.GETETAG, etag, false);
	}
}
