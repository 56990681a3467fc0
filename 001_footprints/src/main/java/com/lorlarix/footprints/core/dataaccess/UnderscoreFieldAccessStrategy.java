package com.lorlarix.footprints.core.dataaccess;

import org.hibernate.property.access.internal.PropertyAccessFieldImpl;
import org.hibernate.property.access.internal.PropertyAccessStrategyFieldImpl;
import org.hibernate.property.access.spi.PropertyAccess;

/**
 * Field access for the hbm.xml mappings whose classes keep their state in fields named
 * <code>_property</code>: the mapped property <code>name</code> reads and writes the field
 * <code>_name</code> (or the field <code>name</code> where no such field exists), so getters and
 * setters with logic, or none at all, are bypassed.
 */
public class UnderscoreFieldAccessStrategy extends PropertyAccessStrategyFieldImpl {

	@Override
	public PropertyAccess buildPropertyAccess(Class containerJavaType, String propertyName) {
		String fieldName = "_" + propertyName;
		if (!hasField(containerJavaType, fieldName)) {
			fieldName = propertyName;
		}
		return new PropertyAccessFieldImpl(this, containerJavaType, fieldName);
	}

	private static boolean hasField(Class containerJavaType, String fieldName) {
		for (Class current = containerJavaType; current != null && current != Object.class; current = current.getSuperclass()) {
			try {
				current.getDeclaredField(fieldName);
				return true;
			}
			catch (NoSuchFieldException ex) {
				// look in the superclass
			}
		}
		return false;
	}
}
