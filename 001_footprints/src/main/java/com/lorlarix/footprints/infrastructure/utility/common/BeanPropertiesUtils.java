package com.lorlarix.footprints.infrastructure.utility.common;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.SuppressPropertiesBeanIntrospector;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;

/**
 * The Class BeanPropertiesUtils does simple copies of properties. This uses the Apache library
 * org.apache.commons.beanutils.BeanUtils.
 */
public final class BeanPropertiesUtils {
	/**
	 * Passed to Spring's copyProperties as the ignore list, so the "class" property that comes
	 * from getClass() is never copied to the target.
	 */
	private static final String[] IGNORED_PROPERTIES = { "class", "Class" };

	/**
	 * Instantiates a new properties copier.
	 */
	private BeanPropertiesUtils() {}

	/**
	 * Converts the JavaBean passed, to a map, where each property is a value pair in the map. This
	 * excludes null values.
	 * 
	 * @param bean Object from which property values need to be extracted.
	 * @return Map representation of given bean passed.
	 */
	public static Map<String, Object> convertBeanToMap(Object bean) {
		// BeanMap exposes every readable property of the bean. This filtered view drops entries
		// whose value is null, so null properties never reach the result.
		Map<Object, Object> filteredBeanMap = Maps.filterValues(new BeanMap(bean), new Predicate<Object>() {
			@Override
			public boolean apply(Object input) {
				if (input != null) {
					return true;
				}
				return false;
			}
		});
		// Keys are turned into Strings with toString(). The copy is a plain HashMap, so the
		// in-place puts below do not go through the filtered view.
		Map<String, Object> clearMap = new HashMap<String, Object>();
		for (Map.Entry<Object, Object> entry : filteredBeanMap.entrySet()) {
			clearMap.put(entry.getKey().toString(), entry.getValue());
		}
		// BeanMap includes the getClass() property, so it is removed here to keep it out of the
		// result.
		clearMap.remove("class");
		clearMap.remove("Class");

		for (Map.Entry<String, Object> entry : clearMap.entrySet()) {
			// Every element of a collection is converted with convertBeanToMap, so the value
			// becomes an ArrayList of maps whatever the original collection type was.
			if (entry.getValue() instanceof Collection) {
				Collection list = (Collection) entry.getValue();
				List newList = new ArrayList(list.size());
				for (Object object : list) {
					newList.add(convertBeanToMap(object));
				}
				// Replacing the value of a key that is already present is not a structural change
				// to a HashMap, so the iteration over entrySet stays valid.
				clearMap.put(entry.getKey(), newList);
			}
		}
		return clearMap;
	}

	/**
	 * Populates the properties of the given bean from the values in the given map.
	 * 
	 * @param bean The bean whose properties are to be populated.
	 * @param properties The map containing property values.
	 * 
	 * @throws IllegalAccessException if the underlying method is inaccessible.
	 * @throws InvocationTargetException if the property accessor method throws
	 */
	@SuppressWarnings("ucd")
	public static void populate(Object bean, Map<String, ? extends Object> properties) throws IllegalAccessException, InvocationTargetException {
		BeanUtilsBean utilsInstance = new BeanUtilsBean();
		// Each call builds a new BeanUtilsBean with the class property suppressed, so "class" is
		// neither read nor written and no shared instance is changed.
		utilsInstance.getPropertyUtils().addBeanIntrospector(SuppressPropertiesBeanIntrospector.SUPPRESS_CLASS);

		utilsInstance.populate(bean, properties);
	}

	@SuppressWarnings("ucd")
	public static void copyProperties(Object destination, Object origin) throws IllegalAccessException, InvocationTargetException {
		BeanUtilsBean utilsInstance = new BeanUtilsBean();
		utilsInstance.getPropertyUtils().addBeanIntrospector(SuppressPropertiesBeanIntrospector.SUPPRESS_CLASS);

		utilsInstance.copyProperties(destination, origin);
	}

	/**
	 * Copy properties from one bean to another, but do not convert the values into Strings first
	 * (for example).
	 **/
	@SuppressWarnings("ucd")
	public static void copyPropertiesWithMods(Object destination, Object origin)
		throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		BeanUtilsBean utilsInstance = new BeanUtilsBean();
		utilsInstance.getPropertyUtils().addBeanIntrospector(SuppressPropertiesBeanIntrospector.SUPPRESS_CLASS);

		// PropertyUtils copies values as they are, with no type conversion, so source and
		// destination property types must match.
		utilsInstance.getPropertyUtils().copyProperties(destination, origin);
	}

	@SuppressWarnings("ucd")
	public static Object cloneBean(Object bean)
		throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {
		BeanUtilsBean utilsInstance = new BeanUtilsBean();
		utilsInstance.getPropertyUtils().addBeanIntrospector(SuppressPropertiesBeanIntrospector.SUPPRESS_CLASS);

		return utilsInstance.cloneBean(bean);
	}

	public static void copySpringProperties(Object source, Object target) throws BeansException {
		BeanUtils.copyProperties(source, target, IGNORED_PROPERTIES);
	}
}
