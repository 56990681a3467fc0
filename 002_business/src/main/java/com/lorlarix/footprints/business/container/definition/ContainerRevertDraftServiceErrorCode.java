/*
 * Defines the two error codes for snapshotting and reverting a container draft; each is a constant
 * whose annotation gives its code and default message.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the revert-draft service.
 */
public final class ContainerRevertDraftServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	/**
	 * Both messages have two placeholders, {0} and {1}, so raise either code with two parameters
	 * in that order.
	 */
	@ErrorCodeValue(code = "Business.ContainerRevertDraft.001", defaultMessage = "Unable to take a snapshot of container {0} ({1}).")
	public static final ContainerRevertDraftServiceErrorCode ERROR_CREATING_CONTAINER_SNAPSHOT = new ContainerRevertDraftServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerRevertDraft.002", defaultMessage = "Unable to revert the draft of container {0} ({1}).")
	public static final ContainerRevertDraftServiceErrorCode ERROR_REVERTING_CONTAINER_SNAPSHOT = new ContainerRevertDraftServiceErrorCode();

	private ContainerRevertDraftServiceErrorCode() {
	}

}
