/*
 * Turns a set of validation errors into a FAILED_DEFINITION_VALIDATION failure.
 */
package com.lorlarix.footprints.business.container.definition.validator;

import java.util.Set;

import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;

/**
 * Thrown when definition versions fail validation.
 */
public class DefinitionVersionValidationException extends DefinitionServiceException {

	private static final long serialVersionUID = 1L;

	public DefinitionVersionValidationException(Set<DefinitionVersionValidationError> errors) {
		// The set is rendered to text once, here, for example as "[name.required[Title]]". Later
		// changes to the set are not reflected, and its iteration order sets the order in the
		// text.
		super(DefinitionServiceErrorCode.FAILED_DEFINITION_VALIDATION, new Object[] { errors.toString() });
	}

}
