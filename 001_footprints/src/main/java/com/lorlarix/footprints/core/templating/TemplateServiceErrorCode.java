/*
 * Defines the templating service error codes as annotated constants, one for a missing template
 * and one for a processing failure; the private constructor allows no instances beyond these two.
 */
package com.lorlarix.footprints.core.templating;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class TemplateServiceErrorCode extends ErrorCode {
	private static final long serialVersionUID = 8814534479393364686L;

	@ErrorCodeValue(code="Core.Templating.001", defaultMessage="Template not found.")
	public static final TemplateServiceErrorCode TEMPLATE_NOT_FOUND = new TemplateServiceErrorCode();
	
	/**
	 * The {0} placeholder expects one message parameter describing the failure.
	 */
	@ErrorCodeValue(code="Core.Templating.002", defaultMessage="Error during processing template: {0}")
	public static final TemplateServiceErrorCode CANT_PROCESS_TEMPLATE = new TemplateServiceErrorCode();

	private TemplateServiceErrorCode(){
		
	}
}
