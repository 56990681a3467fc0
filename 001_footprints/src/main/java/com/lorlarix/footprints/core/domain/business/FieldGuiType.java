package com.lorlarix.footprints.core.domain.business;

/**
 * The kind of value a field shows in the user interface (search grids and aliases use its
 * lower-case name).
 */
public enum FieldGuiType {
	STRING,
	INTEGER,
	BOOLEAN,
	TIMESTAMP;

	/**
	 * Number fields show as INTEGER, check boxes as BOOLEAN, date fields as TIMESTAMP and every
	 * other type (also null) as STRING.
	 */
	public static FieldGuiType getType(FieldType fieldType) {
		if (fieldType == null) {
			return STRING;
		}
		switch (fieldType) {
			case NUMBERFIELD:
			case REALFIELD:
				return INTEGER;
			case CHECKBOX:
				return BOOLEAN;
			case DATEFIELD:
			case DATETIMEFIELD:
				return TIMESTAMP;
			default:
				return STRING;
		}
	}
}
