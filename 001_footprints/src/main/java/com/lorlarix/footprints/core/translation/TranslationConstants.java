/*
 * Holds the names shared across the translation code. These are the cache names and limits, the
 * XML element and attribute names written by TranslationExportWriter and read by
 * TranslationExportReader, the schema namespace values, and the cfg_allow_val and cfg_setting
 * table and column names. Constants without public are visible only inside this package.
 */
package com.lorlarix.footprints.core.translation;

public final class TranslationConstants 
{
	/**
	 * Private constructor keeps the class from being instantiated.
	 */
	private TranslationConstants() { }
	
	// Cache names
	final static String TRANSLATION_CACHE_BY_NAMESPACE = "translationCacheByNamespace";
	final static String TRANSLATION_CACHE_BY_NAMESPACE_AND_APPLICATION_ELEMENT_NAME = "translationCacheByNamespaceAndApplicationElementName";
	final static int CACHE_MAX_ELEMENTS = 10;
	final static long CACHE_TIME_TO_LIVE = 1000;
	
	final static String TRANSLATION_SCHEMA_FILE_NAME = "/translation-export-1-0.xsd";
	final static String TRANSLATION_SCHEMA_XMLNS = "http://www.vendor.example/footprints";
	final static String TRANSLATION_SCHEMA_XMLNS_XSI ="http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * xsi:schemaLocation takes a namespace URI and a location separated by a space; the writer
	 * sets this on the root node.
	 */
	public final static String TRANSLATION_SCHEMA_LOCATION ="http://www.vendor.example/footprints ./translation-export-1-0.xsd";

	/**
	 * Reader and writer both use these names, so renaming one changes the written format and makes
	 * files with the old name unreadable.
	 */
	public static final String APPLICATION_ELEMENT_NAMESPACE_NODE_NAME = "applicationElementNamespace";
	public static final String APPLICATION_ELEMENT_NAMESPACE_NAME_ATTR = "name";
	public static final String APPLICATION_ELEMENT_NODE_NAME = "applicationElement";
	public static final String LOCALIZED_STRING_NODE_NAME = "localizedString";
	/**
	 * The writer creates the root with this prefixed name through createElement and declares the
	 * prefix with a plain xmlns:footprints attribute.
	 */
	public static final String EXPORT_FILE_ROOT_NODE_NAME = "footprints:localeExport";

	public static final String PRODUCT_RELEASE_ATTR = "productRelease";
	/**
	 * Holds the enum constant name, and the reader parses it with TranslationExportType.valueOf,
	 * so it must match SYSTEM or SUBSET exactly.
	 */
	public static final String EXPORT_TYPE_ATTR = "type";
	public static final String LOCALE_ATTR = "locale";
	public static final String LOCALIZED_VALUE_ATTR = "localizedValue";
	public static final String STRING_USAGE_TYPE_ATTR = "stringUsageType";

	public static final String APPLICATION_ELEMENT_NAME_ATTR = "name";
	public static final String APPLICATION_ELEMENT_TYPE_ATTR = "elementType";
	public static final String APPLICATION_ELEMENT_IS_INTERNAL_ATTR = "isInternal";
	
	// CFG_ALLOW_VAL Constants
	public static final String CFG_ALLOW_VAL_TABLE_NAME = "cfg_allow_val";
	public static final String CFG_ALLOW_VAL_STR_VALUE_COLUMN_NAME = "string_val";
	public static final String CFG_ALLOW_VAL_DESC_COLUMN_NAME = "cfg_allow_val_descr";

	// CFG_SETTING Constants
	public static final String CFG_SETTING_TABLE_NAME = "cfg_setting";
	public static final String CFG_SETTING_LABEL_COL_NAME = "dflt_setting_label";
	public static final String CFG_SETTING_DESC_COL_NAME = "dflt_setting_descr";
}
