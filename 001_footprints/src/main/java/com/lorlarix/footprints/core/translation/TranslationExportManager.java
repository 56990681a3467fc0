package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Static entry point for exports. The private constructor stops instances.
 */
public final class TranslationExportManager
{
	private TranslationExportManager() { }
	
	/**
	 * Export a translation in XML format
	 * @param localeCode - the locale code for which the translation data is to be exported
	 * @param stringValues - the string resource values to be exported
	 * @param appVersion - the version of the application
	 * @return the exported string in XML format
	 */
	public static String exportLocale(String localeCode, List<StringResourceValue> stringValues, String appVersion)
	{
		// Always SUBSET, so every value passed in is exported, whether internal or not.
		return buildExportXmlString(localeCode, stringValues, TranslationExportType.SUBSET, appVersion);
	}
	
	/**
	 * Create a string containing the translation in XML format
	 * @param locale - the locale code for which the translation data is to be exported
	 * @param localizedStrings - the string resource values to be exported
	 * @param exportType - the type of export i.e. System or Subset
	 * @param appVersion - the version of the application
	 * @return the translation in XML format
	 */
	public static String buildExportXmlString(String locale, List<StringResourceValue> localizedStrings, final TranslationExportType exportType, String appVersion)
	{
		// The locale must not be null but may be empty. The values list and the version must be
		// non-null and non-empty.
		Validate.notNull(locale);
		Validate.notEmpty(localizedStrings);
		Validate.notEmpty(appVersion);
		
		// A TranslationServiceException, such as a duplicate usage type, passes through unchanged.
		// Any other throwable, including parser errors, is wrapped as UNEXPECTED_ERROR carrying
		// its message.
		try 
		{
			return TranslationExportWriter.buildTranslationExportXml(locale, localizedStrings, exportType, appVersion);
		}
		catch (TranslationServiceException tsex) { throw tsex; } 
		catch (Throwable t) { throw new TranslationServiceException(ErrorCode.UNEXPECTED_ERROR, new Object[] { t.getMessage() }, t); }
	}
}
