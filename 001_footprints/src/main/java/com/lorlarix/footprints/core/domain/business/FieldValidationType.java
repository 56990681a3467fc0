package com.lorlarix.footprints.core.domain.business;

/**
 * The validation applied to a field's text; stored in the field's "fieldValidationType" setting.
 */
public enum FieldValidationType {
	EMAIL;
}
