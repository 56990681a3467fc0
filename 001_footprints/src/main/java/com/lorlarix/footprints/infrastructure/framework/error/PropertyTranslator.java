/*
 * Looks up an error code's message in the errorcode resource bundle, for the locale parsed from
 * the locale code; a missing bundle or key surfaces as MissingResourceException from
 * ResourceBundle.
 */
package com.lorlarix.footprints.infrastructure.framework.error;

import java.util.ResourceBundle;

import org.apache.commons.lang3.LocaleUtils;

public class PropertyTranslator implements ErrorCodeTranslator
{
	private static final String BUNDLE_NAME = "errorcode";
	
	@Override
	public String getErrorCodeMessage(String localeCode, ErrorCode code)
	{
		return getErrorCodeMessage(localeCode, code.getCode());
	}

	@Override
	public String getErrorCodeMessage(String localeCode, String errorCode)
	{
		ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, LocaleUtils.toLocale(localeCode));
		
		return resourceBundle.getString(errorCode);
	}
}
