package com.lorlarix.footprints.core.domain.business.usermanagement;

/**
 * What kind of user identity a customer authenticates with. Stored as its ordinal, so new
 * constants go after the last one.
 */
public enum CustomerAuthenticationType {
	UNIQUE;

	/**
	 * A null ordinal or one outside the constants gives null.
	 */
	public static CustomerAuthenticationType byOrdinal(Integer ordinal) {
		CustomerAuthenticationType[] values = values();
		if (ordinal != null && ordinal >= 0 && ordinal < values.length) {
			return values[ordinal];
		}
		return null;
	}
}
