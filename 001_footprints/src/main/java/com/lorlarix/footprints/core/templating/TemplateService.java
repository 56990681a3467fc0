package com.lorlarix.footprints.core.templating;

import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.Map;

/**
 * Names TemplateServiceException as the default exception type for this service. Its error codes
 * are in TemplateServiceErrorCode.
 */
@DefaultServiceException("com.lorlarix.footprints.core.templating.TemplateServiceException")
public interface TemplateService {

	/**
	 * Process the template type using the variables specified and returns the result as a string.
	 * 
	 * @param template - type of the template to process
	 * @param variables - variables to inject into the template
	 * 
	 * @return processed template as a string
	 */
	String process(TemplateType template, Map<String, Object> variables);
}
