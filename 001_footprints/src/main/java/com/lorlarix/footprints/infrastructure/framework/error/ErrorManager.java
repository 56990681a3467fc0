/*
 * Turns error codes into message text for the user. A caller passes an ApplicationException or a
 * raw code value, plus an optional locale. When no locale is given, it comes from the registered
 * execution context provider, or else from the system locale. Exception-based lookups use the
 * custom translator if one was set and the default PropertyTranslator otherwise, fall back to the
 * error code's default message, and then substitute the exception's parameters through
 * MessageFormatUtils. The provider and translator are static fields shared by every caller, so
 * setting them affects all later lookups.
 */
package com.lorlarix.footprints.infrastructure.framework.error;

import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.MissingResourceException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public final class ErrorManager
{
	private static final Log LOG = LogFactory.getLog();
	/**
	 * Used by the exception-based lookups whenever setCodeTranslator has not supplied a
	 * translator; this class never reassigns it.
	 */
	private static ErrorCodeTranslator _DefaultErrorCodeTranslator = new PropertyTranslator();
	/**
	 * Stays null until setCodeTranslator is called. While it is null, the raw-code getMessage
	 * overload skips translation and returns default messages.
	 */
	private static ErrorCodeTranslator _ErrorCodeTranslator = null;
	/**
	 * Read once when the class loads. It serves when no context locale is available and as the
	 * fallback default locale.
	 */
	private static final String SYSTEM_LOCALE = BootstrapUtils.getSystemLocaleCode();
	private static final String MESSAGE_NOT_AVAILABLE = "Message not available.";
	private static ExecutionContextProvider _ExecutionContextProvider = null;
	
    
    
    /**
     * Returns the provider's locale code only when a provider is set and the code is non-blank. A
     * null provider, a blank code or any Throwable from the provider (logged at debug level)
     * yields the system locale instead.
     */
    public static String getExecutionContextLocale()
    {
        try
        {
            if (_ExecutionContextProvider != null)
            {
                String userLocal = _ExecutionContextProvider.getExecutionContextLocaleCode();
                if (StringUtils.isNotBlank(userLocal))
                {
                    return userLocal;
                }
            }
        }
        catch (Throwable th)
        {
            LOG.debug("Error Context Provider threw error: {0}. Returning default system locale code.", th.getLocalizedMessage());
        }
        
        return SYSTEM_LOCALE;
    }

    
    
    /**
     * @param executionContextProvider the _ExecutionContextProvider to set
     */
    public static void setExecutionContextProvider(ExecutionContextProvider executionContextProvider)
    {
        _ExecutionContextProvider = executionContextProvider;
    }

    

    /**
     * Uses the error context provider's locale code as the execution context locale.
     */
    public static void setErrorContextProvider(ErrorContextProvider errorContextProvider)
    {
        // Adapts the error context provider through a method reference into the same field that
        // setExecutionContextProvider writes, so whichever setter runs last wins. Evaluating the
        // bound method reference throws NullPointerException if the argument is null.
        _ExecutionContextProvider = errorContextProvider::getErrorContextLocaleCode;
    }

	/**
	 * Passing null restores the default PropertyTranslator for exception-based lookups.
	 */
	public static void setCodeTranslator(ErrorCodeTranslator errorCodeTranslator)
	{
		_ErrorCodeTranslator = errorCodeTranslator;
	}
	
	
	private static ErrorCodeTranslator getErrorCodeTranslator()
	{
		return _ErrorCodeTranslator;
	}
	private static ErrorCodeTranslator getDefaultErrorCodeTranslator()
	{
		return _DefaultErrorCodeTranslator;
	}
	
	
	/**
	 * Disallow creating instances of this class.
	 */
	protected ErrorManager()
	{
		
	}
	
	/**
	 * Uses the current execution context locale. The Validate checks throw NullPointerException
	 * for a null exception or error code before any lookup.
	 */
	public static String getMessage(ApplicationException exception)
	{
		Validate.notNull(exception);
		Validate.notNull(exception.getErrorCode());
		
		return getLocalizedErrorString(getExecutionContextLocale(), null, exception);
	}

	public static String getMessage(String localeCode, ApplicationException exception)
	{
		Validate.notNull(localeCode);
		Validate.notNull(exception);
		Validate.notNull(exception.getErrorCode());
		
		return getLocalizedErrorString(localeCode, null, exception);
	}
	
	/**
	 * defaultLocaleCode may be null or blank; in that case a failed lookup retries in the system
	 * locale.
	 */
	public static String getMessage(String localeCode, String defaultLocaleCode, ApplicationException exception)
	{
		Validate.notNull(localeCode);
		Validate.notNull(exception);
		Validate.notNull(exception.getErrorCode());
		
		return getLocalizedErrorString(localeCode, defaultLocaleCode, exception);
	}

	/**
	 * Raw-code variant: it consults only the custom translator, never the default one, and formats
	 * parameters directly, without formatMessage's catch for failed substitution.
	 */
	public static String getMessage(String localeCode, String errorCodeValue, Object[] errorCodeMessageParameters)
	{
        if (StringUtils.isBlank(errorCodeValue))
        {
        	throw new IllegalArgumentException("Error code value is null or empty");
        }
        
        String executionContextLocaleCode = localeCode;
        if (StringUtils.isBlank(executionContextLocaleCode))
        {
            executionContextLocaleCode = getExecutionContextLocale();
        }

        String errorMessage = null;
        // The en_US check is case-sensitive here, unlike the case-insensitive one in the
        // translator helper; an exact en_US always gets the default message.
        if (!("en_US".equals(executionContextLocaleCode)) && (getErrorCodeTranslator() != null))
        {
            try
            {
                errorMessage = getErrorCodeTranslator().getErrorCodeMessage(executionContextLocaleCode, errorCodeValue);
            }
            catch (MissingResourceException ex1)
            {
                LOG.error(ex1, "Missing translation property file(s)."); 
            }
            catch (Throwable ex2)
            {
                LOG.error(ex2, "Unexpected error encountered in Error Manager.");  
            }
            
        }
        
        // If a message was not found, use the default message.
        //
        if (StringUtils.isBlank(errorMessage))
        {
            // Reached when translation was skipped, failed or returned a blank string.
            errorMessage = ErrorCode.getDefaultMessage(errorCodeValue);
        }
        
        // Were string format substitution arguments provided? If so, perform the string substitution.
        //
        if (errorCodeMessageParameters != null && errorCodeMessageParameters.length > 0)
        {
            errorMessage = MessageFormatUtils.format(errorMessage, errorCodeMessageParameters);
        }
        
        return errorMessage;

	}

	/**
	 * 
	 * @param localeCode
	 * @param defaultLocaleCode
	 * @param exception
	 * @return
	 */
	private static String getLocalizedErrorString(String localeCode, String defaultLocaleCode, ApplicationException exception)
	{
		String returnMessage = null;
		
		// Do we have an error code translator? If we don't we'll need to use the default translator if it exists. If not, we will use the default message supplied by the error code
		// itself. If we have a translator, we'll attempt to use that to list the message. If it fails, we'll use the default message supplied by the error code itself.
		//
		if (getErrorCodeTranslator() != null)
		{
			returnMessage = getErrorMessage(getErrorCodeTranslator(), localeCode, defaultLocaleCode, exception);
		}
		else if (getDefaultErrorCodeTranslator() == null)
		{
			returnMessage = getDefaultMessage(exception);
		}
		else
		{
			returnMessage = getErrorMessage(getDefaultErrorCodeTranslator(), localeCode, defaultLocaleCode, exception);
		}
		
		return returnMessage;
	}
	
	
	/**
	 * 
	 * @param errorCodeTranslator
	 * @param localeCode
	 * @param defaultLocaleCode
	 * @param exception
	 * @return
	 */
	private static String getErrorMessage(ErrorCodeTranslator errorCodeTranslator, String localeCode, String defaultLocaleCode, ApplicationException exception)
	{
		String formattedAndTranslatedMessage = null;
		
		String translatedMessage = getLocalizedErrorString(errorCodeTranslator, localeCode, exception);
		// The helper returns the default message rather than null when the translator fails. This
		// retry therefore runs only when the translator itself returns null or the default message
		// is null.
		if (translatedMessage == null)
		{
            String verifiedDefaultLocaleCode = defaultLocaleCode;
            
            if (StringUtils.isBlank(defaultLocaleCode))
            {
                verifiedDefaultLocaleCode = SYSTEM_LOCALE;
            }

			// Avoids repeating the first lookup. For example, localeCode fr_FR with a blank
			// default uses the system locale, and if that is also fr_FR, no retry happens.
			if (!(localeCode.equals(verifiedDefaultLocaleCode)))
			{
				translatedMessage = getLocalizedErrorString(errorCodeTranslator, verifiedDefaultLocaleCode, exception);
			}
		}
		
		formattedAndTranslatedMessage = formatMessage(translatedMessage, exception);
		return formattedAndTranslatedMessage;
	}


	
    /**
     * 
     * @param errorCodeTranslator
     * @param localeCode
     * @param exception
     * @return
     */
	private static String getLocalizedErrorString(ErrorCodeTranslator errorCodeTranslator, String localeCode, ApplicationException exception)
	{
		// Translation is skipped for a blank code, en_US in any case, the literal string null, or
		// a missing translator. Those cases, and any caught translator failure, get the error
		// code's default message.
		if (StringUtils.isNotBlank(localeCode) && !(localeCode.equalsIgnoreCase("en_US")) && !(localeCode.equals("null")) && (errorCodeTranslator != null))
		{
			try
			{
                return errorCodeTranslator.getErrorCodeMessage(localeCode, exception.getErrorCode());
            }
            catch (MissingResourceException ex1)
            {
                LOG.error(ex1, "Missing translation property file(s)."); 
            }
            catch (Throwable ex2)
            {
                LOG.error(ex2, "Unexpected error encountered in Error Manager.");  
            }
		}
		
		return exception.getErrorCode().getDefaultMessage();
	}
	
	
	private static String getDefaultMessage(ApplicationException exception)
	{
		ErrorCode errorCode = exception.getErrorCode();
		return formatMessage(errorCode.getDefaultMessage(), exception);
	}
	

    /**
     * A null or blank input message ends as MESSAGE_NOT_AVAILABLE, and so does a message left
     * blank when there are no arguments.
     */
    private static String formatMessage(String errorMessage, ApplicationException exception)
	{

    	
		String formattedMessage = "";
		String passedInErrorMessage = errorMessage;
		
		Object[] messageArguments = exception.getParameters();
		// Without arguments, drop the placeholder from the unexpected error message.
		if (((messageArguments == null) || (messageArguments.length == 0))
				&& exception.getErrorCode().getDefaultMessage().equals(ErrorCode.UNEXPECTED_ERROR.getDefaultMessage())) {
			// The match compares default message text, so any code whose default equals
			// UNEXPECTED_ERROR's default is treated the same way. A message ending in ': {0}.'
			// ends in '.' instead, and a null message stays null.
			passedInErrorMessage = StringUtils.replace(passedInErrorMessage, ": {0}.", ".");
		}

		if (StringUtils.isNotBlank(passedInErrorMessage))
		{
			// Are there substitution arguments to use? If so, attempt to use them.
			if (messageArguments == null || messageArguments.length == 0)
			{
				formattedMessage = passedInErrorMessage;
			}
			else
			{
				try
				{
					return MessageFormatUtils.format(passedInErrorMessage, messageArguments);
				}
				catch (Throwable ex1)
				{
					// Something went wrong with string substitution. Instead of throwing an exception, we will throw back the original message along with the arguments.
					//
					StringBuilder argsContent = new StringBuilder();
					// The fallback holds the message text, then each non-null argument followed by
					// a comma and a space, inside brackets; for example, arguments x, null, 5 give
					// 'text [x, 5, ]'.
					argsContent.append(passedInErrorMessage).append(" [");
					for (Object arg : messageArguments)
					{
						if (arg != null)
						{
							argsContent.append(arg.toString()).append(", ");
						}
					}
					argsContent.append("]");
					
					formattedMessage = argsContent.toString();
				}
			}
		}
		
		if (StringUtils.isBlank(formattedMessage))
		{
			formattedMessage = MESSAGE_NOT_AVAILABLE;
		}
		
		return formattedMessage;
	}
}
