/*
 * Declares a two-step publishing check. validate returns the errors found in a container version,
 * and savePublishingLog stores such a list under a container definition id and returns the
 * resulting PublishingLog.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingLog;
import java.util.List;

public interface PublishingValidator {

	List<PublishingError> validate(ContainerDefinitionVersion container);

	PublishingLog savePublishingLog(long containerDefinitionId, List<PublishingError> errors);

}
