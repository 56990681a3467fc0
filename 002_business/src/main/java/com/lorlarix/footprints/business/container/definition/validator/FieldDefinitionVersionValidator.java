/*
 * Checks field definition versions of type COMBO or MULTISELECT for options that share a value,
 * and adds an error for each repeated occurrence under a translatable message key. The validation
 * helper indexes it under FieldDefinitionVersion. Other field types pass without checks.
 */
package com.lorlarix.footprints.business.container.definition.validator;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FieldDefinitionVersionValidator implements DefinitionVersionValidator<FieldDefinitionVersion>, Translatable {

	private final static String OPTION_NAME_MUST_BE_UNIQUE_MESSAGE_KEY = "OPTION_NAME_MUST_BE_UNIQUE_MESSAGE";
	/**
	 * Default text for the key above; the argument array built in checkDuplicatedValues fills {0}
	 * with the field's external name and {1} with the repeated value.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.CONTAINER_MAINTENANCE, 
							   element = OPTION_NAME_MUST_BE_UNIQUE_MESSAGE_KEY, 
							   usageType = StringUsageType.LABEL)
	static final String OPTION_NAME_MUST_BE_UNIQUE_MESSAGE = "Field '{0}' has more than one option with the same name: '{1}'";

	@Override
	public boolean supports(Class<? extends DefinitionVersion> clazz) {
		// This is an assignable check, so subclasses of FieldDefinitionVersion count as supported
		// here, whereas the validation visitor matches validators by exact class only.
		return supportedClass().isAssignableFrom(clazz);
	}

	@Override
	public void validate(FieldDefinitionVersion fieldDefinitionVersion, Set<DefinitionVersionValidationError> errors) {
		FieldType fieldType = fieldDefinitionVersion.getFieldType();
		// Field types other than COMBO and MULTISELECT fall through the switch and get no check.
		switch (fieldType) {
			case COMBO:
			case MULTISELECT:
				checkDuplicatedValues(fieldDefinitionVersion, errors);
			break;
		}
	}

	private void checkDuplicatedValues(FieldDefinitionVersion fieldDefinitionVersion, Set<DefinitionVersionValidationError> errors) {
		Set<ValueDefinitionVersion> possibleValues = fieldDefinitionVersion.getPossibleValues();

		Set<Object> values = new HashSet<Object>();
		// Values are compared by equals and hashCode. For A, B, A the second A adds one error, and
		// for A, A, A the second and third each add one. Two null values also count as a repeat,
		// since HashSet holds null.
		for (ValueDefinitionVersion valueDefinitionVersion : possibleValues) {
			Object value = valueDefinitionVersion.getValue();
			if (values.contains(value)) {
				errors.add(new DefinitionVersionValidationError(OPTION_NAME_MUST_BE_UNIQUE_MESSAGE_KEY, new Object[] {
						fieldDefinitionVersion.getExternalName(), value }));
			}
			values.add(value);
		}
	}

	@Override
	public Class<? extends DefinitionVersion> supportedClass() {
		return FieldDefinitionVersion.class;
	}
}
