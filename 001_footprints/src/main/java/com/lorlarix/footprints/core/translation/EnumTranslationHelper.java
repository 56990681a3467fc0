package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean that static callers also reach through getEnumTranslationHelper. Static and injected
 * callers therefore share one translation cache.
 */
@Service
public class EnumTranslationHelper {
	
	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private TranslationService _translationService;
	
    public EnumTranslationHelper() {
		
	}
	
	private TranslationService getTranslationService() {
		return _translationService;
	}
	
	public void setTranslationService(final TranslationService translationService) {
		_translationService = translationService;
	}
	
    /**
     * The static handle behind getTranslatedName and getTranslatedAttribute. It is set through
     * setTranslationHelper or looked up lazily from the Spring context. It is volatile for the
     * double-checked lookup below.
     */
    private volatile static EnumTranslationHelper _EnumTranslationHelper;
    private final static Object TRANSLATION_HELPER_INSTANCE_INITIALIZATION_LOCK = new Object();
    
    /**
     * Once this is set, the Spring context is no longer consulted. Passing null makes the next
     * static call look the bean up again.
     */
    public static void setTranslationHelper(final EnumTranslationHelper translationHelper) {
        _EnumTranslationHelper = translationHelper;
    }
    
    /**
     * Keys have the form "locale.namespace.element", for example
     * "en.ENUMS.ScheduledTaskTypeEnum.MASS_EMAIL". Entries are only ever added, so a translation
     * changed later is not seen by this instance. Writes happen only under
     * _translationsCacheMapLock.
     */
    private volatile Map<String, String> _translationsByEnumNameCache =
    		Collections.synchronizedMap(new HashMap<String, String>());
    
    private Object _translationsCacheMapLock = new Object();
    
    /**
     * Obtain the translated value of the given enum constant for current
     * user session locale 
     * 
     * @param enumInstance
     * 
     * @return translated value
     */
    public String translate(final TranslatableEnum enumInstance) {
    	// Throws when the constant has no EnumTranslationId. When no translation exists, the
    	// fallback is getName(), for example "Mass Email" for MASS_EMAIL.
    	Validate.notNull(enumInstance, "Enum instance is null.");
    	
    	final String localeCode = SystemSessionContext.getLocaleCode();
    	final String namespace = TranslationNamespace.ENUMS.name();
    	final String elementName = getEnumTranslationId(enumInstance);
    	final String defaultTranslation = enumInstance.getName();
    	return getTranslatedValue(localeCode, namespace, elementName, defaultTranslation);
    	
    }
    
    /**
     * Obtains the translated value for a specific attribute for the given multiple
     * names translatable enum.
     * 
     * @param enumInstance
     * @param attributeName
     * 
     * @return String
     */
    public String translateAttribute(final MultipleNameTranslatableEnum enumInstance, final String attributeName) {
    	Validate.notNull(enumInstance, "Translable Enum is null.");
    	// elementName is null when the constant has no EnumTranslationId or when attributeName is
    	// not among getTranslatableAttributeNames.
    	Validate.notEmpty(attributeName, "Attribute name is null or empty.");
    	
    	final String localeCode = SystemSessionContext.getLocaleCode();
    	final String namespace = TranslationNamespace.ENUMS.name();
    	final Map<String, String> translationIdByAttributeId = getEnumAttributeTranslationIds(enumInstance);
    	final String elementName = translationIdByAttributeId.get(attributeName);
    	// The default is the attribute's getter value, or the enum's getName() if reflection
    	// fails.
    	final String defaultTranslation = getEnumAttributeValue(enumInstance, attributeName);
    	if (elementName == null) {
    		return defaultTranslation;
    	}
    	
    	return getTranslatedValue(localeCode, namespace, elementName, defaultTranslation);
    }
    
	/**
	 * Obtain translated value for given locale, namespace and element name.
	 * 
	 * If no translation exists, it will return the default one passed as
	 * parameter.
	 * 
	 * @param localeCode
	 * @param namespace
	 * @param elementName
	 * @param defaultTranslation
	 * 
	 * @return String
	 */
    private String getTranslatedValue(final String localeCode, final String namespace, final String elementName,
    		final String defaultTranslation) {
    	// The locale is part of the key, so each locale caches separately. Locale "en", namespace
    	// "ENUMS" and element "X.Y" give "en.ENUMS.X.Y".
    	final String cacheKey = localeCode + "." + namespace + "." + elementName;
    	// Fast path outside _translationsCacheMapLock. A hit returns the stored value even when
    	// that value is only the default.
    	if (_translationsByEnumNameCache.containsKey(cacheKey)) {
			return _translationsByEnumNameCache.get(cacheKey);
		}
    	
    	String translation = defaultTranslation;
       	
    	// The lookup and the put run together under one lock, so concurrent misses on the same key
    	// call the translation service once.
    	synchronized (_translationsCacheMapLock) {
    		//on requests made in between the beginning of this method and 
    		//till this synchronized block starts executing there is the 
    		//possibility that cache was thread safe initialized with the 
    		//corresponding value, so must verify it again 
    		if (_translationsByEnumNameCache.containsKey(cacheKey)) {
				return _translationsByEnumNameCache.get(cacheKey);
			}
    		
    		//there is certainty that there is no value on the cache
    		final StringResourceValue stringResource = _translationService.getStringValue(namespace, elementName, localeCode, StringUsageType.LABEL);
    		// With no stored resource the default is cached too, so the service is not asked again
    		// for this key.
    		if (stringResource != null) {
    			translation = stringResource.getValue();
    		}
    		
    		//store value on the cache	
        	_translationsByEnumNameCache.put(cacheKey, translation);
    		
        	return translation;
		}
	}

	/**
	 * Reads the annotation from the constant's field. Throws TranslationServiceException when the
	 * constant has none.
	 */
	private String getEnumTranslationId(final TranslatableEnum enumInstance) {
		final Field enumField = getEnumField(enumInstance);
		if (enumField.isAnnotationPresent(EnumTranslationId.class)) {
			return enumField.getAnnotation(EnumTranslationId.class).value();
		}
		
		//if not translation mapping found, then throw an exception
		LOG.error("The enum " + enumInstance.getClass().getSimpleName()
				+ " has at least one attribute without annotation EnumtranslationId", new Object());
		throw new TranslationServiceException(TranslationServiceErrorCode.ENUM_CONSTANT_WITHOUT_TRANSLATION_ID);
	}

	/**
     * Static method to obtain the translated name of a translatable enum instance.
     * 
     * @param translatableEnum to use as base for the translated name
     * 
     * @return String
     */
    public static String getTranslatedName(final TranslatableEnum translatableEnum) {
    	return getEnumTranslationHelper().translate(translatableEnum);
	}
    
    /**
     * Static method to obtain a translated value of a specific attribute for a multiple names
     * translatable enum instance.
     * 
     * @param translatableEnum to use as base for the translated name
     * @param attributeName
     * 
     * @return String
     */
    public static String getTranslatedAttribute(final MultipleNameTranslatableEnum translatableEnum, final String attributeName) {
    	return getEnumTranslationHelper().translateAttribute(translatableEnum, attributeName);
    }
    
	/**
	 * The second null check inside the lock keeps concurrent first callers from each fetching the
	 * bean.
	 */
	private static EnumTranslationHelper getEnumTranslationHelper() {
    	if (_EnumTranslationHelper == null) {
            synchronized (TRANSLATION_HELPER_INSTANCE_INITIALIZATION_LOCK) {
            	if (_EnumTranslationHelper == null) {	
            		_EnumTranslationHelper = CoreSpringContext.getBean(EnumTranslationHelper.class);
            	}
            }
        }
        return _EnumTranslationHelper;
    }
    
    /**
     * Static method to get the attribute value of a specified attribute for
     * a {@link MultipleNameTranslatableEnum} instance.
     * 
     * @param translatableEnum
     * @param attributeName
     * 
     * @return String
     */
    public static String getEnumAttributeValue(final MultipleNameTranslatableEnum translatableEnum, final String attributeName) {
    	// Returns null when no bean property has that name or its getter returns null. Returns the
    	// enum's getName() when introspection or the getter call throws.
    	Object result = null;
    	try {
	    	for (PropertyDescriptor propertyDescriptor :  
	    			Introspector.getBeanInfo(translatableEnum.getClass()).getPropertyDescriptors()) {
	    	    // Property names follow getter names, so getMouseOverText() gives "mouseOverText".
	    	    // A matching property without a getter has a null read method. That call fails and
	    	    // falls back to getName().
	    	    if (attributeName.equals(propertyDescriptor.getName())) {
	    	    	Method getter = propertyDescriptor.getReadMethod();
	    	    	result = getter.invoke(translatableEnum);
	    	    	break;
	    	    }
	    	}
    	} catch(final Throwable ex) {
    		LOG.error("Could not translate the not-accessible attribute {0} from enum {1}. Reason: {2}", 
    				attributeName, translatableEnum.getClass(), ex.getMessage());
    		return translatableEnum.getName();
    	}
    	if (result != null) {
    		return result.toString();
    	}

    	return null;
    }
    
    /**
     * Returns an empty map when the constant lacks EnumTranslationId, whereas translate throws in
     * that case. Id "Foo.BAR" with attribute "description" maps to "Foo.BAR.description".
     */
    public static Map<String, String> getEnumAttributeTranslationIds(final MultipleNameTranslatableEnum enumInstance) {
    	final Map<String, String> translationIdByAttributeId = new HashMap<String, String>();
    	final Field enumField = getEnumField(enumInstance);
    	if (enumField.isAnnotationPresent(EnumTranslationId.class)) {
    		String[] attributeIds = enumInstance.getTranslatableAttributeNames();
    		String enumTranslationId = enumField.getAnnotation(EnumTranslationId.class).value();
    		//on annotation is expected that all constant values of an attribute are preceded by the autogenerated
    		//translation id of the enum constant
    		for (String attributeId : attributeIds) {
				translationIdByAttributeId.put(attributeId, enumTranslationId + "." + attributeId);
			}
		}
		
    	return translationIdByAttributeId;
    }
    
    /**
     * Enum.class.cast throws ClassCastException if a non-enum class implements TranslatableEnum.
     * Constants with a body, as in ScheduledTaskType, are anonymous subclasses. getField still
     * finds the public constant field through the superclass.
     */
    private static Field getEnumField(final TranslatableEnum enumInstance) {
    	final Enum enumConstant = Enum.class.cast(enumInstance);
    	final String enumName = enumConstant.name();
    	try {
			return enumInstance.getClass().getField(enumName);
		} catch (SecurityException ex) {
			throw new TranslationServiceException(TranslationServiceErrorCode.ENUM_NAME_NOT_FOUND_AS_CONSTANT_FOR_TRANSLATION);
		} catch (NoSuchFieldException ex) {
			throw new TranslationServiceException(TranslationServiceErrorCode.ENUM_NAME_NOT_FOUND_AS_CONSTANT_FOR_TRANSLATION);
		}
    }
    
    /**
     * Generic finder method to obtain an enum instance for a 
     * given general identifier (string, a numeric value, etc). 
     * 
     * @param id
     * @param enumClass
     * 
     * @return {@link T} instance of obtained {@link TranslatableEnum}, null for not found
     */
    @SuppressWarnings("unchecked")
	public static <T extends Enum> T getEnumById(final Object id, final Class<T> enumClass) {
    	// The id is matched with equals against getId(), so its type must match: the String
    	// "MASS_EMAIL" finds ScheduledTaskType.MASS_EMAIL. Returns null for a null id, a
    	// non-translatable enum class, or no match.
    	if (id == null) {
    		return null;
    	}
    	final T[] enumInstances = enumClass.getEnumConstants();
		// Checked before the cast below, so an enum that is not translatable returns null instead
		// of throwing.
		if (!TranslatableEnum.class.isAssignableFrom(enumClass)) {
			return null;
		}
		for (final T enumInstance : enumInstances) {
			final TranslatableEnum translInstance = (TranslatableEnum) enumInstance;
			//CHECKSTYLE:OFF
			  if (id.equals(translInstance.getId())) {
			//CHECKSTYLE:ON 
				return enumInstance;
			}
		}
		
		//for not found
		return null;
	}
	
	private static TranslationService getStaticTranslationService() {
		return getEnumTranslationHelper().getTranslationService();
	}
}
