/*
 * Enumerates license code values; contains matches a string against constant names exactly and
 * case-sensitively, so "PROD" matches and "prod" or null do not.
 */
package com.lorlarix.footprints.core.licensing;

public enum LicenseCode {
	PROD,
	BETA,
	DEMO,
	DEV,
	QA

	;

	public static boolean contains(String stringValue){
		for(LicenseCode value: LicenseCode.values()){
			if (value.name().equals(stringValue)){
				return true;
			}
		}
		return false;
	}

}
