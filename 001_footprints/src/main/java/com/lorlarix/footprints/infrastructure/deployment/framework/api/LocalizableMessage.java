package com.lorlarix.footprints.infrastructure.deployment.framework.api;

import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A POJO that combines all the attributes that we might want to use for supporting a localized
 * message.
 */
public class LocalizableMessage implements Serializable {


	/**
	 * Serialized form covers the four fields below, including args, so every args element must
	 * itself be serializable for the message to serialize.
	 */
	private static final long serialVersionUID = 6383562800937625625L;
	private String _defaultMessage;
	private String _key;
	private Object[] _args;
	private String _resourceBundle;

	public String getDefaultMessage() {
		return _defaultMessage;
	}

	public void setDefaultMessage(String defaultMessage) {
		_defaultMessage = defaultMessage;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public Object[] getArgs() {
		return _args;
	}

	public void setArgs(Object[] args) {
		_args = args;
	}

	public String getResourceBundle() {
		return _resourceBundle;
	}

	public void setResourceBundle(String resourceBundle) {
		_resourceBundle = resourceBundle;
	}

	public LocalizableMessage(String defaultMessage, String key) {
		_defaultMessage = defaultMessage;
		_key = key;
	}

	public LocalizableMessage(String defaultMessage, String key, Object[] args) {
		_defaultMessage = defaultMessage;
		_key = key;
		_args = args;
	}
	
	/**
	 * Constructor for creating a localized message that also defines the resource bundle
	 * that contains the messages for the key.
	 * 
	 * @param resourceBundle The resource bundle that has the messages for the key (resource bundle name, ie. messages.properties).
	 * @param defaultMessage The default (fallback) message. Can contain placeholders ({0}, {1}, ..) if you are also passing in the args.
	 * @param key The key containing the message in the corresponding messages.properties.
	 * @param args The arguments for the message key's placeholders ({0}, {1}, ..). Can be null if the message takes no args.
	 */
	public LocalizableMessage(String resourceBundle, String defaultMessage, String key, Object[] args) {
		_resourceBundle = resourceBundle;
		_defaultMessage = defaultMessage;
		_key = key;
		_args = args;
	}
	
	/**
	 * Resolves and returns the actual message with the args included. The message key will be looked
	 * up for the system locale (or the default locale if no system locale is set) to resolve the message.
	 * If that lookup is not successful, the default message will be used
	 * (substituting {0}, {1}, etc with args if args were supplied).
	 * 
	 * The resource bundle used is based on what was supplied in the constructor.
	 * 
	 * @return The actual message for the system locale and the resource bundle specified in the constructor (if any).
	 */
	public String evaluate() {

		Locale locale = Locale.getDefault();
		
		// A non-null system locale code overrides the JVM default locale, and the whole code is
		// passed as the language part of the new locale.
		if(BootstrapUtils.getSystemLocaleCode() != null) {
			locale = new Locale(BootstrapUtils.getSystemLocaleCode());
		}
		
		return evaluate(locale);
	}

	/**
	 * Resolves and returns the actual message with the args included. The message key in
	 * the resource bundle specified in the constructor, and for the specified locale, will be looked up
	 * to resolve the message. If that lookup is not successful, the default message will be used
	 * (substituting {0}, {1}, etc with args if args were supplied).
	 * 
	 * This method overloads the {@link LocalizableMessage#evaluate(String, Locale)} method and allows
	 * using the resource bundle that was also specified in the constructor, if any.
	 * 
	 * @param locale The locale. Must not be null.
	 * 
	 * @return The actual message for the specified locale and the resource bundle specified in the constructor (if any).
	 */
	public String evaluate(Locale locale) {
		return evaluate(getResourceBundle(), locale);
	}


	/**
	 * Resolves and returns the actual message with the args included. The message key in
	 * the specified {@link java.util.ResourceBundle}, and for the specified locale, will be looked up
	 * to resolve the message. If that lookup is not successful, the default message will be used
	 * (substituting {0}, {1}, etc with args if args were supplied).
	 * 
	 * This method overloads the {@link LocalizableMessage#evaluate(Locale)} method and allows
	 * passing a {@link java.util.ResourceBundle}. When using this method it will override any
	 * resource bundle specified in the constructor. If the intention is to use the resource bundle
	 * supplied in the constructor, then the method of choice is rather {@link LocalizableMessage#evaluate(Locale)}.
	 * 
	 * @param resourceBundle The resource bundle to use (ie. messages.properties). Must not be null.
	 * @param locale The locale. Must not be null.
	 * 
	 * @return The actual message for the specified locale and the specified resource bundle.
	 */
	public String evaluate(String resourceBundle, Locale locale) {	
		String result;
		// The pattern is the bundle entry for the key when one is found, otherwise the default
		// message.
		String pattern = getPattern(resourceBundle, locale, _key, _defaultMessage);
		
		// Anything thrown while formatting leaves the raw pattern as the result, placeholders
		// included, so evaluate never throws from formatting.
		try {
			result = MessageFormatUtils.format(pattern, _args);
		} catch (Throwable ex) {
			result = pattern;
		}
		return result;
	}

	private String getPattern(String resourceBundle, Locale locale, String patternKey, String defaultPattern) {
		String result;
		try {
			// A null bundle name or key, a missing bundle and a missing key all throw here and
			// fall back to the default pattern.
			ResourceBundle bundle = ResourceBundle.getBundle(resourceBundle, locale);
			String pattern = bundle.getString(patternKey);
			// A blank bundle entry counts as absent, so the default message is used instead of an
			// empty string.
			if(StringUtils.isNotBlank(pattern)) {
				result = pattern;
			} else {
				result = defaultPattern;
			}
		} catch (Throwable ex) {
			result = defaultPattern;
		}
		return result;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}


	@Override
	public int hashCode() {
		// Must hash the same fields that equals compares; args arrays are hashed by their
		// elements, not by identity.
		return new HashCodeBuilder()
				.append(_key)
				.append(_args)
				.append(_defaultMessage)
				.append(_resourceBundle)
				.toHashCode();
	}

	
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		
		// Exact class match, so a subclass instance is never equal to a plain LocalizableMessage.
		if ((obj == null) || (obj.getClass() != this.getClass())) {
			return false;
		}
		
		LocalizableMessage that = (LocalizableMessage) obj;

		EqualsBuilder builder = new EqualsBuilder()
				.append(_key, that._key)
				.append(_args, that._args)
				.append(_defaultMessage, that._defaultMessage);
		
	    // A null bundle equals only another null bundle; any other pair is compared by value.
	    if ((_resourceBundle != null) || (that._resourceBundle != null)) {
	      builder.append(_resourceBundle, that._resourceBundle);
	    }
	    
	    return builder.isEquals();
	}

}
