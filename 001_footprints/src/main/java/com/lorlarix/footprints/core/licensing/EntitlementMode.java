/*
 * The order of declaration sets the ordering that compareEntitlementMode uses.
 */
package com.lorlarix.footprints.core.licensing;

public enum EntitlementMode { 
	ENTITLED,  
	EXPIRED,
	NOT_AVAILABLE,
	NOT_DEFINED
}
