/*
 * Immutable, serializable pair with a non-null key and value, used for the (type, subtype) entries
 * of a license item hierarchy. Equality and hash use both parts.
 */
package com.lorlarix.footprints.core.licensing;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;

public class LicenseKeyValuePair<K,V> implements Serializable {
	private static final long serialVersionUID = 4813297649520541855L;

	private final K _key;
	private final V _value;

	public K getKey() {
		return _key;
	}

	public V getValue() {
		return _value;
	}

	/**
	 * Validate.notNull throws NullPointerException for a null key or value, so equals, hashCode
	 * and toString never meet null parts.
	 */
	public LicenseKeyValuePair(K key, V value) {
        Validate.notNull(key);
        Validate.notNull(value);

        _key = key;
        _value = value;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final LicenseKeyValuePair pair = (LicenseKeyValuePair) o;

        if (!_key.equals(pair._key)) {
            return false;
        }
        if (!_value.equals(pair._value)) {
            return false;
        }

		return true;
	}

	@Override
	public int hashCode() {
		int result = _key.hashCode();
		result = 31 * result + _value.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return _key + "/" + _value;
	}
}
