/*
 * Declares the error code thrown when an input value matches none of a field's allowed values.
 * FieldsDefinitionHelper fills {0} with the rejected value and {1} with the field's external name.
 */
package com.lorlarix.footprints.core.domain.business.helper;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * ErrorCode for FieldsDefinitionHelper class
 *
 */

public class FieldsDefinitionHelperErrorCode extends ErrorCode
{
	private static final long serialVersionUID = 2291583545354777982L;

	/**
	 * ErrorCode for when a inputted value doesnt exists
	 */
	@ErrorCodeValue(code = "Core.DomainFieldsDefinitionHelper.001", defaultMessage = "{0} is not a valid value for {1}.")
	public static final FieldsDefinitionHelperErrorCode NO_VALID_VALUE = new FieldsDefinitionHelperErrorCode();

}
