/*
 * Per-type check contract: validate adds problems to a caller-owned error set, and supportedClass
 * gives the key the validation helper indexes by.
 */
package com.lorlarix.footprints.business.container.definition.validator;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.Set;

public interface DefinitionVersionValidator<T extends DefinitionVersion> {
	boolean supports(Class<? extends DefinitionVersion> clazz);
	void validate(T definitionVersion, Set<DefinitionVersionValidationError> errors);
	Class<? extends DefinitionVersion> supportedClass();
}
