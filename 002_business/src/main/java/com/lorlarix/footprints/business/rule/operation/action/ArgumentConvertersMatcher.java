/*
 * Indexes every injected ArgumentConverter by each class it declares as supported, once Spring has
 * injected them, and returns the converter for a target type, walking up the superclass chain when
 * the exact type is not registered.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.rule.operation.argumentconverter.ArgumentConverter;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ArgumentConvertersMatcher {

	private Map<Class,Function> _converters;
	
	@Autowired
	private List<ArgumentConverter> _argumentConverters;
	
	@PostConstruct
	protected void initializeConverters() {

		_converters = Maps.newHashMap();
		
		for (final ArgumentConverter argConverter : _argumentConverters) {
			for (final Class clazz : argConverter.getSupportedClasses()) {
				// If two converters declare the same class, the later one in the injected list
				// replaces the earlier one.
				_converters.put(clazz, (Function) argConverter);
			}
		}
	}

	public Function findConverter(Class<?> to) {
		Function converter = lookupConverter(to);
		if (converter != null) {
			return converter;
		} else {
			throw new IllegalStateException(String.format("Do not know how to convert to %s", to));
		}
	}

	// Falls back to the converters registered for the superclasses of the target type
	private Function lookupConverter(Class<?> to) {
		// Recursion stops at null, which getSuperclass returns above Object and for interfaces and
		// primitives; e.g. Integer with only Number registered is tried as Integer, then Number.
		if (to == null) {
			return null;
		}
		Function converter = _converters.get(to);
		if (converter != null) {
			return converter;
		} else {
			return lookupConverter(to.getSuperclass());
		}
	}
}
