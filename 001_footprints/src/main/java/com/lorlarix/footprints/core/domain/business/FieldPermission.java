package com.lorlarix.footprints.core.domain.business;

/**
 * Whether a field must be filled in; stored by constant name in the field's "fieldPermission"
 * setting. Not to be confused with the security permission of the same name.
 */
public enum FieldPermission {
	REQUIRED,
	OPTIONAL;
}
