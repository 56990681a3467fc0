/*
 * Attachment error codes, each the sole instance of this final class with a private constructor,
 * bound to a code string and a default message.
 */
package com.lorlarix.footprints.business.container.attachment;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the attachment service.
 */
public final class ContainerAttachmentServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	/**
	 * One placeholder, naming the attachment, as in ATTACHMENT_NOT_FOUND below.
	 */
	@ErrorCodeValue(code = "Business.ContainerAttachment.001", defaultMessage = "The attachment {0} could not be saved.")
	public static final ContainerAttachmentServiceErrorCode ATTACHMENT_NOT_SAVED = new ContainerAttachmentServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerAttachment.002", defaultMessage = "The attachment {0} was not found.")
	public static final ContainerAttachmentServiceErrorCode ATTACHMENT_NOT_FOUND = new ContainerAttachmentServiceErrorCode();

	/**
	 * No placeholder, so this and the three codes after it are complete without parameters.
	 */
	@ErrorCodeValue(code = "Business.ContainerAttachment.003", defaultMessage = "The attached file is empty.")
	public static final ContainerAttachmentServiceErrorCode ATTACHMENT_FILE_IS_EMPTY = new ContainerAttachmentServiceErrorCode();

	/**
	 * The message does not state the limit, so the allowed size is not reported in it.
	 */
	@ErrorCodeValue(code = "Business.ContainerAttachment.004", defaultMessage = "The attached file is larger than allowed.")
	public static final ContainerAttachmentServiceErrorCode ATTACHMENT_MAX_FILE_SIZE_LIMIT = new ContainerAttachmentServiceErrorCode();

	/**
	 * Blank name and blank extension are separate codes, so each missing part is reported on its
	 * own.
	 */
	@ErrorCodeValue(code = "Business.ContainerAttachment.005", defaultMessage = "The attached file has no name.")
	public static final ContainerAttachmentServiceErrorCode ATTACHMENT_FILE_NAME_IS_BLANK = new ContainerAttachmentServiceErrorCode();

	@ErrorCodeValue(code = "Business.ContainerAttachment.006", defaultMessage = "The attached file has no extension.")
	public static final ContainerAttachmentServiceErrorCode ATTACHMENT_FILE_EXTENSION_IS_BLANK = new ContainerAttachmentServiceErrorCode();

	/**
	 * Private, so the constants above are the only instances.
	 */
	private ContainerAttachmentServiceErrorCode() {
	}

}
