/*
 * Two errors are equal when their message keys are equal and their parameter arrays are equal
 * element by element, so a Set of errors keeps one of each.
 */
package com.lorlarix.footprints.business.container.definition.validator;

import java.util.Arrays;
import java.util.Objects;

/**
 * One validation error of a definition version: a message key and its parameters.
 */
public class DefinitionVersionValidationError {

	private final String _messageKey;

	/**
	 * The array is stored as passed, so changing its contents later changes equals and hashCode.
	 */
	private final Object[] _parameters;

	public DefinitionVersionValidationError(String messageKey, Object[] parameters) {
		_messageKey = messageKey;
		_parameters = parameters;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DefinitionVersionValidationError)) {
			return false;
		}
		DefinitionVersionValidationError other = (DefinitionVersionValidationError) obj;
		return Objects.equals(_messageKey, other._messageKey) && Arrays.equals(_parameters, other._parameters);
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(_messageKey) + Arrays.hashCode(_parameters);
	}

	@Override
	public String toString() {
		// A key "name.required" with parameters {"Title"} prints as "name.required[Title]".
		return _messageKey + Arrays.toString(_parameters);
	}

}
