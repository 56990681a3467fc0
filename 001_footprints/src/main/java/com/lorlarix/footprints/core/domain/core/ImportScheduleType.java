package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.Validate;

/**
 * Contains an enumeration with the different types of schedule.
 *
 */
public enum ImportScheduleType implements TranslatableEnum {

	@EnumTranslationId(value = "import.scheduletype.Inmediately")
	IMMEDIATELY("Immediately"),

	@EnumTranslationId(value = "import.scheduletype.Scheduled_Once")
	SCHEDULED_ONCE("Scheduled Once"),

	@EnumTranslationId(value = "import.scheduletype.Recurrent")
	RECURRENT("Recurrent"),

	@EnumTranslationId(value = "import.scheduletype.Manual")
	MANUAL_ONLY("Manual");

	private String _type;

	/**
	 * 
	 * @return the readable text of the type
	 */
	public String getExternalName() {
		return _type;
	}

	/**
	 * getId returns the constant name and getName returns the readable text, e.g. SCHEDULED_ONCE
	 * gives "Scheduled Once". A null value makes Validate.notNull throw.
	 */
	private ImportScheduleType(String value) {
		Validate.notNull(value);
		_type = value;
	}

	@Override
	public String getId() {
		return name();
	}

	@Override
	public String getName() {
		return getExternalName();
	}

	/**
	 * 
	 * @param name the constant name to look for
	 * @return the constant with the given name, or null if there is none
	 */
	public static ImportScheduleType getByName(String name) {
		for (ImportScheduleType recurrenceType : values()) {
			if (recurrenceType.name().equals(name)) {
				return recurrenceType;
			}
		}
		return null;
	}

}
