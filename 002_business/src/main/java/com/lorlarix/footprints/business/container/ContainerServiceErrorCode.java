/*
 * Holds the container services' error codes as constants of a final class whose constructor is
 * private, so these constants are the only instances. Each is tagged with a code string and a
 * default message whose numbered placeholders mark positional values.
 */
package com.lorlarix.footprints.business.container;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the container services.
 */
public final class ContainerServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	/**
	 * The message has three placeholders, {0} to {2}: the container, the maximum count, then the
	 * item type, in that order.
	 */
	@ErrorCodeValue(code = "Business.Container.001", defaultMessage = "A {0} can hold at most {1} items of type {2}.")
	public static final ContainerServiceErrorCode DEFINITION_SUBTYPE_VIOLATION = new ContainerServiceErrorCode();

	/**
	 * One placeholder, the clashing container name.
	 */
	@ErrorCodeValue(code = "Business.Container.002", defaultMessage = "A container named {0} already exists.")
	public static final ContainerServiceErrorCode DUPLICATE_CONTAINER_EXTERNAL_NAME = new ContainerServiceErrorCode();

	@ErrorCodeValue(code = "Business.Container.003", defaultMessage = "An item named {0} already exists in the container.")
	public static final ContainerServiceErrorCode DUPLICATE_ITEM_EXTERNAL_NAME = new ContainerServiceErrorCode();

	@ErrorCodeValue(code = "Business.Container.004", defaultMessage = "The subtype name is not valid.")
	public static final ContainerServiceErrorCode INVALID_SUBTYPE_NAME = new ContainerServiceErrorCode();

	@ErrorCodeValue(code = "Business.Container.005", defaultMessage = "The container cannot be deleted.")
	public static final ContainerServiceErrorCode UNABLE_TO_DELETE_CONTAINER = new ContainerServiceErrorCode();

	/**
	 * Three placeholders; the first stands before the colon in the message, the container and the
	 * reason follow.
	 */
	@ErrorCodeValue(code = "Business.Container.006", defaultMessage = "{0}: unable to export the container {1}: {2}")
	public static final ContainerServiceErrorCode UNABLE_TO_EXPORT_CONTAINER = new ContainerServiceErrorCode();

	/**
	 * No placeholders, so this code is complete without parameters.
	 */
	@ErrorCodeValue(code = "Business.Container.007", defaultMessage = "Unable to export the search query.")
	public static final ContainerServiceErrorCode UNABLE_TO_EXPORT_SEARCH_QUERY = new ContainerServiceErrorCode();

	@ErrorCodeValue(code = "Business.Container.008", defaultMessage = "Unable to export the report {0}.")
	public static final ContainerServiceErrorCode UNABLE_TO_EXPORT_REPORT = new ContainerServiceErrorCode();

	/**
	 * Private, so no instances exist besides the constants above.
	 */
	private ContainerServiceErrorCode() {
	}

}
