package com.lorlarix.footprints.core.systempreference;

/**
 * Currency symbol location enumeration.
 * 
 */
public enum CurrencySymbolLocation {

	/** Symbol Before Currency value. */
	BEFORE,

	/** Symbol After Currency value. */
	AFTER;

}
