/*
 * Contract for a publishing check that inspects a container definition version and adds each
 * problem it finds to the caller's error list.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;

import java.util.List;

public interface PublishingValidatorHandler {
	
	void validate(ContainerDefinitionVersion container, List<PublishingError> errors);
}
