/*
 * Couples the PUBLISHING_VALIDATION_FAILED code with the PublishingLog whose id fills its message.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.PublishingLog;

/**
 * Thrown when publishing validation saved errors; the publishing log holds them.
 */
public class InvalidDefinitionException extends DefinitionServiceException {

	private static final long serialVersionUID = 1L;

	private final PublishingLog _publishingLog;

	public InvalidDefinitionException(PublishingLog publishingLog) {
		// getId() runs before the superclass constructor, so a null log throws
		// NullPointerException.
		super(DefinitionServiceErrorCode.PUBLISHING_VALIDATION_FAILED, new Object[] { publishingLog.getId() });
		_publishingLog = publishingLog;
	}

	public PublishingLog getPublishingLog() {
		return _publishingLog;
	}

}
