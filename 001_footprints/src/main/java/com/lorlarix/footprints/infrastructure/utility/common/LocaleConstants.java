package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Arrays;
import java.util.List;

/**
 * Global constants providing Locale- and language-related constants.
 */

public final class LocaleConstants {
	
	/*
	 * Locale codes Footprints supports
	 */

	public static final String ENGLISH_LOCALE_CODE = "en_US";
	public static final String GERMAN_LOCALE_CODE = "de_DE";
	public static final String FRENCH_LOCALE_CODE = "fr_FR";
	/**
	 * Kept exactly as written, since this string is one of the entries getSupportedLocales returns
	 * and callers compare against it.
	 */
	public static final String SPANISH_LOCALE_CODE = "es_XL";
	public static final String PORTUGUESE_LOCALE_CODE = "pt_BR";

	/**
	 * The system code is not part of the array built from the locale codes, so getSupportedLocales
	 * never returns it.
	 */
	public static final String SYSTEM_LOCALE_CODE = "_sys_";
	
	/*
	 * Locale descriptions
	 */

	public static final String GERMAN_LOCALE_DESCRIPTION = "DEU-German";
	public static final String SPANISH_LOCALE_DESCRIPTION = "ESP-Spanish";
	public static final String ENGLISH_LOCALE_DESCRIPTION = "English";
	public static final String FRENCH_LOCALE_DESCRIPTION = "FRA-French";
	public static final String PORTUGUESE_LOCALE_DESCRIPTION = "PTB-Portuguese";

	public static final String SYSTEM_LOCALE_DESCRIPTION = "System Default";
	
	/*
	 * Locale names
	 */

	public static final String ENGLISH_LOCALE_NAME = "English - United States";
	public static final String GERMAN_LOCALE_NAME = "German - Germany";
	public static final String SPANISH_LOCALE_NAME = "Spanish - Latin America";
	public static final String FRENCH_LOCALE_NAME = "French - France";
	public static final String PORTUGUESE_LOCALE_NAME = "Portuguese - Brazil";

	/**
	 * List of supported locales by Footprints.
	 */
	private static String[] _SupportedLocales = new String[] { ENGLISH_LOCALE_CODE, GERMAN_LOCALE_CODE, FRENCH_LOCALE_CODE, SPANISH_LOCALE_CODE,
			PORTUGUESE_LOCALE_CODE };

	/**
	 * Private CTOR to prevent instantiation.  All methods are static.
	 */
	private LocaleConstants() {
	}

	/**
	 * Gets the list of official supported locales by Footprints.
	 * 
	 * @return {@link List <String> list} with locale codes such as en_US, fr_FR, es_XL, etc..
	 */
	public static List<String> getSupportedLocales() {
		// Arrays.asList returns a fixed-size view backed by the shared static array. add and
		// remove throw UnsupportedOperationException, and set writes through to the array, which
		// changes the list every later caller sees.
		return Arrays.asList(_SupportedLocales);
	}

}
