package com.lorlarix.footprints.business.calendar.dav.property;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

public class ContentLength extends StandardDavProperty {

	public ContentLength(Long length) {
		// A null length gives a null value rather than the text "null", which validateOnSet would
		// reject.
		super(DavPropertyName.GETCONTENTLENGTH, len(length), false);
	}
	
	/**
	 * Return a null if length is null otherwise a length as string.
	 */
	public static String len(Long length) {
		if (length != null) {
			return length.toString();
		}
		return null;
	}
}
