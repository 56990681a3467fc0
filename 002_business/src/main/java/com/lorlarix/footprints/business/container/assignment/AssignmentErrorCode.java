/*
 * Assignment validation error codes, each a sole instance of this final class with a private
 * constructor, bound to a code string and a default message.
 */
package com.lorlarix.footprints.business.container.assignment;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of assignment validation.
 */
public final class AssignmentErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	/**
	 * Two placeholders: the field, then the item definition.
	 */
	@ErrorCodeValue(code = "Business.Assignment.001", defaultMessage = "Assignment field {0} not found in item definition {1}.")
	public static final AssignmentErrorCode ASSIGNMENT_TYPE_NOT_FOUND = new AssignmentErrorCode();

	@ErrorCodeValue(code = "Business.Assignment.002", defaultMessage = "Teams cannot be assigned in this field.")
	public static final AssignmentErrorCode ASSIGNMENT_TEAM_NOT_ALLOWED = new AssignmentErrorCode();

	/**
	 * Two placeholders: the number of assignees given, then the maximum allowed.
	 */
	@ErrorCodeValue(code = "Business.Assignment.003", defaultMessage = "{0} assignees given but at most {1} are allowed.")
	public static final AssignmentErrorCode ASSIGNMENTS_COUNT_ALLOWED = new AssignmentErrorCode();

	private AssignmentErrorCode() {
	}

}
