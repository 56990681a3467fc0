/*
 * Lists the three recurrence choices for an import. Each constant carries a display string equal
 * to its own name, which getName returns; getId returns the constant name, and the annotation
 * supplies the translation key.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.Validate;

/**
 * Defines the different types of recurrence on an import.
 */
public enum ImportRecurrenceType implements TranslatableEnum {

	@EnumTranslationId(value = "import.recurrencetype.daily")
	DAILY("DAILY"),

	@EnumTranslationId(value = "import.recurrencetype.weekly")
	WEEKLY("WEEKLY"),

	@EnumTranslationId(value = "import.recurrencetype.monthly")
	MONTHLY("MONTHLY");

	private String _type;

	/**
	 * 
	 * @return the type of ImportRecurrence
	 */
	public String getRecurrenceType() {
		return _type;
	}

	/**
	 * Validate.notNull throws a NullPointerException for a null value while the enum initializes.
	 */
	private ImportRecurrenceType(String value) {
		Validate.notNull(value);
		_type = value;
	}

	@Override
	public String getId() {
		return name();
	}

	@Override
	public String getName() {
		return getRecurrenceType();
	}

}
