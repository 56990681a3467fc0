/*
 * Validates a container definition before publishing and records the outcome as a persisted
 * publishing log. validate runs every injected handler over one shared error list.
 * savePublishingLog counts errors and warnings, stamps author, user and current UTC time, and
 * persists the log through the save action. buildUnknownErrorPublishingLog turns an unexpected
 * exception into a single ERROR entry and saves it the same way.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.PublishingLog;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultPublishingValidator implements PublishingValidator {
	/**
	 * Placeholder for the GUID and name when no container is given; in that case the id falls back
	 * to -1.
	 */
	private static final String NOT_INIT = "Doesn't init";
	@Autowired
	private PublishingValidatorSaveAction _transactionalSaver;
	@Autowired
	private SystemTimeService _systemTimeService;

	@Autowired
	private Set<PublishingValidatorHandler> _publishingValidators;

	@Override
	public List<PublishingError> validate(ContainerDefinitionVersion container) {
		return collectValidationErrors(container);
	}

	public PublishingLog buildUnknownErrorPublishingLog(ContainerDefinitionVersion container, Throwable error) {
		long containerDefinitionId = -1;
		String containerGuid = NOT_INIT;
		String containerName = NOT_INIT;
		if (container != null) {
			containerDefinitionId = container.getDefinition().getId();
			containerGuid = container.getDefinitionGuid();
			containerName = container.getExternalName();
		}
		// String.valueOf keeps a null message as the text "null", and each cause's message follows
		// in turn, so an error "A" caused by "B" yields "A Caused by: \nB".
		StringBuilder message = new StringBuilder(String.valueOf(error.getMessage()));
		Throwable causeEx = error.getCause();
		while (causeEx != null) {
			message.append(" Caused by: \n");
			message.append(causeEx.getMessage());
			causeEx = causeEx.getCause();
		}
		PublishingError publishingError = new PublishingError(PublishingErrorType.ERROR);
		publishingError.setMessage(message.toString());
		publishingError.setLocationType(PublishingErrorLocation.UNKNOWN);
		publishingError.setLocationIdentifier(containerGuid);
		publishingError.setLocationName(containerName);
		return savePublishingLog(containerDefinitionId, Lists.newArrayList(publishingError));
	}

	@Override
	public PublishingLog savePublishingLog(long containerDefinitionId, List<PublishingError> errors) {
		short errorsCount = countTypes(errors, PublishingErrorType.ERROR);
		PublishingLog log = new PublishingLog();
		log.setAuthorName(SystemSessionContext.getUserLoginOrComponentName());
		log.setUserId(SystemSessionContext.getUserIdOrComponentId());
		log.setContainerDefinitionId(containerDefinitionId);
		log.setDate(_systemTimeService.getCurrentUtcDateTime());
		log.setErrorsCount(errorsCount);
		log.setWarningCount(countTypes(errors, PublishingErrorType.WARNING));
		// The counts come from the list, while the set merges entries that PublishingError treats
		// as equal, so the counts can exceed the number of stored entries.
		log.setErrorEntries(Sets.newHashSet(errors));
		// Only errors decide success: a list holding just warnings still gives a successful log,
		// and with any error the flag is not set here.
		if (errorsCount == 0) {
			log.setSuccessStatus(true);
		}
		return _transactionalSaver.persist(log);
	}

	private List<PublishingError> collectValidationErrors(ContainerDefinitionVersion container) {
		List<PublishingError> errors = new ArrayList<PublishingError>();
		// Each handler appends to the same list, so the error order follows the iteration order of
		// the injected set.
		for (PublishingValidatorHandler handler : _publishingValidators) {
			handler.validate(container, errors);
		}
		return errors;
	}

	/**
	 * Each error must have a non-null type; the count is a short, so more than 32767 matches would
	 * wrap to a negative number.
	 */
	private short countTypes(List<PublishingError> errors, PublishingErrorType type) {
		short typeCount = 0;
		for (PublishingError error : errors) {
			if (error.getType().equals(type)) {
				typeCount++;
			}
		}
		return typeCount;
	}

}
