/*
 * Wraps a language string as the getcontentlanguage WebDAV property, with the protected flag true.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

public class ContentLanguage extends StandardDavProperty {

	public ContentLanguage(String language) {
		super(DavPropertyName.GETCONTENTLANGUAGE, language, true);
	}
}
