package com.lorlarix.footprints.business.container.definition;

/**
 * Thrown when a publish is requested while another one holds the publish semaphore.
 */
public class ConcurrentPublishException extends DefinitionServiceException {

	private static final long serialVersionUID = 1L;

	public ConcurrentPublishException(String currentPublishRequestor, long remainingTime) {
		super(DefinitionServiceErrorCode.PUBLISH_IN_PROGRESS, new Object[] { currentPublishRequestor, remainingTime });
	}

}
