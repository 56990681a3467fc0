/*
 * Turns a keyword into its localized string for a translation namespace. translate asks
 * TranslationService for the requested locale, or the session locale when none is given. If
 * nothing is found it asks again with the system locale, and it returns the keyword itself when
 * nothing matches or a call fails. The static getTranslatedLabel methods go through a static
 * instance set by setTranslationHelper or fetched from CoreSpringContext on first use.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TranslationHelper
{
	private static final Log LOG = LogFactory.getLog();
	
	@Autowired
	private TranslationService _translationService;
	private TranslationService getTranslationService() { return _translationService; }
	
	private static TranslationHelper _TranslationHelper;

	public static void setTranslationHelper(TranslationHelper translationHelper)
	{
		_TranslationHelper = translationHelper;
	}
	
	public String translate(TranslationNamespace namespace, String keywordLabel, String localeCode)
	{
		// The keyword is the default result, returned for null or empty input, for no matching
		// resource, and after any exception.
		String translation = keywordLabel;
		
		if (keywordLabel == null || keywordLabel.length() == 0)
			return translation;

		String localeCodeToUse = localeCode;
		// A null locale means the current session locale.
		if (localeCodeToUse == null)
		{
			localeCodeToUse = SystemSessionContext.getLocaleCode();
		}

		try
		{
			// attempt to get the string resources for the locale requested
			List<StringResourceValue> stringResources = _translationService.getStringValues(keywordLabel, namespace.toString(), localeCodeToUse);
			
			// The system locale is tried only when the requested locale returned an empty list.
			if (stringResources.isEmpty())
			{
				// attempt to get the string resources for the default system locale
				stringResources = _translationService.getStringValues(keywordLabel, namespace.toString(), SystemSessionContext.getSystemLocaleCode());
			}
			
			// The loop never breaks, so the last LABEL or MESSAGE_TEXT entry wins. Given LABEL
			// "Name" then MESSAGE_TEXT "Enter name", the result is "Enter name", and other usage
			// types are ignored.
			for (StringResourceValue resource : stringResources)
			{
				if (resource.getStringUsageType() == StringUsageType.LABEL || resource.getStringUsageType() == StringUsageType.MESSAGE_TEXT)
				{
					translation = resource.getValue();
				}
			}
		}
		catch (final Throwable ex)
		{
			// Throwable is caught, so even a null namespace (NPE at namespace.toString()) ends
			// here with only the message logged.
			LOG.warn("Unable to retrieve String Resource Value for Application Element: {0} in the applicationElementNamespace: {1}. Reason: {2}", keywordLabel, namespace, ex.getMessage());
		}

		return translation;
	}
	
	public String translate(TranslationNamespace namespace, String keywordLabel)
	{
		return translate(namespace, keywordLabel, null);
	}
	
	public static String getTranslatedLabel(TranslationNamespace namespace, String keywordLabel)
	{
		return getTranslationHelper().translate(namespace, keywordLabel, null);
	}
	
	public static String getTranslatedLabel(TranslationNamespace namespace, String keywordLabel, String localeCode)
	{
		return getTranslationHelper().translate(namespace, keywordLabel, localeCode);
	}
	
	private static TranslationHelper getTranslationHelper()
	{
		// Used when setTranslationHelper was never called, so the static methods work once the
		// Spring context can supply the bean.
		if (_TranslationHelper == null)
		{
			_TranslationHelper = CoreSpringContext.getBean(TranslationHelper.class);
		}
		
		return _TranslationHelper;
	}
	
	@SuppressWarnings("unused")
	private static TranslationService getStaticTranslationService()
	{
		return getTranslationHelper().getTranslationService();
	}
}
