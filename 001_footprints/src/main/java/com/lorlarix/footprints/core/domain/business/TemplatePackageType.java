package com.lorlarix.footprints.core.domain.business;

/**
 * Enumeration that contains the list of possible Types of Template Package.
 */
public enum TemplatePackageType {
	/**
	 * The root element's type attribute must match one of these names exactly.
	 */
	BUSINESS_PROCESS, 
	CONTAINER,
	ITEM;
}
