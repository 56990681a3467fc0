package com.lorlarix.footprints.business.calendar.dav.property;

import org.apache.jackrabbit.webdav.property.DavProperty;

/**
 * Adds plain text and language accessors to the Jackrabbit DavProperty contract.
 */
public interface DavPropertyExtension extends DavProperty {

	/**
	 * Return value as a text.
	 */
	String getValueText();
	
	/**
	 * Return language.
	 */
	String getLanguage();
}
