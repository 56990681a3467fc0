/*
 * Defines the error codes of item operations as constants of a single class. Each constant carries
 * an @ErrorCodeValue with its code and a default message whose placeholders, such as {0}, are
 * positional.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the item service.
 */
public final class DynamicItemServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	/**
	 * Three placeholders, in this order: item definition, quick template, filter.
	 */
	@ErrorCodeValue(code = "Business.DynamicItem.001", defaultMessage = "Could not get the quick template {1} of item definition {0} (filter {2}).")
	public static final DynamicItemServiceErrorCode COULD_NOT_GET_TEMPLATE_DEFINITION = new DynamicItemServiceErrorCode();

	/**
	 * Two placeholders: the value first, then the field.
	 */
	@ErrorCodeValue(code = "Business.DynamicItem.002", defaultMessage = "The value {0} is not allowed in the field {1}.")
	public static final DynamicItemServiceErrorCode DYNAMIC_FIELD_VALUE_IS_NOT_ALLOWED = new DynamicItemServiceErrorCode();

	@ErrorCodeValue(code = "Business.DynamicItem.003", defaultMessage = "The link is not configured correctly.")
	public static final DynamicItemServiceErrorCode LINK_WRONGLY_CONFIGURED = new DynamicItemServiceErrorCode();

	@ErrorCodeValue(code = "Business.DynamicItem.004", defaultMessage = "The rules rejected the record.")
	public static final DynamicItemServiceErrorCode WRONG_RULE_BUSINESS_LOGIC = new DynamicItemServiceErrorCode();

	/**
	 * The private constructor limits the codes to the constants declared here.
	 */
	private DynamicItemServiceErrorCode() {
	}

}
