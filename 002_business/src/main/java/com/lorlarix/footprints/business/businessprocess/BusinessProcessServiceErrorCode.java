/*
 * Fixed set of business process error codes. Each one is a singleton instance annotated with its
 * code string and a default message; a {0} placeholder takes the first parameter passed to the
 * exception that carries the code.
 */
package com.lorlarix.footprints.business.businessprocess;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the business process service.
 */
public final class BusinessProcessServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes run from Business.BusinessProcess.001 to 005; a new constant needs the next unused
	 * number so that the codes stay unique.
	 */
	@ErrorCodeValue(code = "Business.BusinessProcess.001", defaultMessage = "Invalid business process template {0}.")
	public static final BusinessProcessServiceErrorCode INVALID_ARGUMENT = new BusinessProcessServiceErrorCode();

	@ErrorCodeValue(code = "Business.BusinessProcess.002", defaultMessage = "Unable to read the business process template {0}.")
	public static final BusinessProcessServiceErrorCode TEMPLATE_FILE_IO_ERROR = new BusinessProcessServiceErrorCode();

	@ErrorCodeValue(code = "Business.BusinessProcess.003", defaultMessage = "Failed to create the business process.")
	public static final BusinessProcessServiceErrorCode FAIED_TO_CREATE_BUSINESS_PROCESS = new BusinessProcessServiceErrorCode();

	@ErrorCodeValue(code = "Business.BusinessProcess.004", defaultMessage = "No creation data given for the template container {0}.")
	public static final BusinessProcessServiceErrorCode MISSING_CONTAINER_CREATION_INFO = new BusinessProcessServiceErrorCode();

	@ErrorCodeValue(code = "Business.BusinessProcess.005", defaultMessage = "A business process named {0} already exists.")
	public static final BusinessProcessServiceErrorCode DUPLICATE_BUSINESS_PROCESS_NAME = new BusinessProcessServiceErrorCode();

	/**
	 * The private constructor, together with the final class, means no instances exist beyond the
	 * constants declared here.
	 */
	private BusinessProcessServiceErrorCode() {
	}

}
