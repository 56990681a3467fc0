/*
 * Defines the closed set of security service error codes; the private constructor makes the
 * constants below the only instances. Each constant is created with no arguments, so its code and
 * default message are attached only by the @ErrorCodeValue annotation on its field. The codes run
 * from Core.Security.001 to Core.Security.021 in declaration order.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class SecurityServiceErrorCode extends ErrorCode {

    /**
     * An explicit serialVersionUID keeps serialized instances compatible when the class body
     * changes.
     */
    private static final long serialVersionUID = -1458074985048769149L;

    @ErrorCodeValue(code = "Core.Security.001", defaultMessage = "Could not create element.")
    public static final SecurityServiceErrorCode COULD_NOT_CREATE_ELEMENT = new SecurityServiceErrorCode();

    /**
     * Like COULD_NOT_CREATE_ELEMENT above, this message takes no arguments.
     */
    @ErrorCodeValue(code = "Core.Security.002", defaultMessage = "Error parsing the element.")
    public static final SecurityServiceErrorCode ERROR_PARSING_ELEMENT = new SecurityServiceErrorCode();

    @ErrorCodeValue(code = "Core.Security.003", defaultMessage = "Policy Evaluation error.")
    public static final SecurityServiceErrorCode POLICY_EVALUATION_ERROR = new SecurityServiceErrorCode();

    @ErrorCodeValue(code = "Core.Security.004", defaultMessage = "Authorization Request creation error.")
    public static final SecurityServiceErrorCode AUTHORIZATION_REQUEST_CREATION_ERROR = new SecurityServiceErrorCode();

    @ErrorCodeValue(code = "Core.Security.005", defaultMessage = "LDAP initialization error.")
    public static final SecurityServiceErrorCode LDAP_CONTEXT_SOURCE_INITIALIZATION_ERROR = new SecurityServiceErrorCode();

    /**
     * This message and the next four each hold a single {0} placeholder after the colon.
     */
    @ErrorCodeValue(code = "Core.Security.006", defaultMessage = "Could not create Policy: {0}.")
    public static final SecurityServiceErrorCode CANNOT_CREATE_POLICY = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.007", defaultMessage = "Could not create Rule: {0}.")
    public static final SecurityServiceErrorCode CANNOT_CREATE_RULE = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.008", defaultMessage = "Could not create Policy Target: {0}.")
    public static final SecurityServiceErrorCode CANNOT_CREATE_POLICY_TARGET = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.009", defaultMessage = "Could not create Rule Condition: {0}.")
    public static final SecurityServiceErrorCode CANNOT_CREATE_RULE_CONDITION = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.010", defaultMessage = "Could not create Function: {0}.")
    public static final SecurityServiceErrorCode CANNOT_CREATE_FUNCTION = new SecurityServiceErrorCode();
	
    /**
     * Unlike ACCESS_DENIED, this message takes two arguments: {0} for the role and {1} for the
     * resource.
     */
    @ErrorCodeValue(code = "Core.Security.011", defaultMessage = "The role {0} is not authorized for resource {1}.")
    public static final SecurityServiceErrorCode ROLE_NOT_UNAUTHORIZED = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.012", defaultMessage = "Access denied.")
    public static final SecurityServiceErrorCode ACCESS_DENIED = new SecurityServiceErrorCode();
	
    /**
     * This and the next constant cover the two ways a permission count can be wrong: none, or more
     * than one.
     */
    @ErrorCodeValue(code = "Core.Security.013", defaultMessage = "No permission is defined.")
    public static final SecurityServiceErrorCode NO_PERMISSION_DEFINED = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.014", defaultMessage = "Only one permission should be defined.")
    public static final SecurityServiceErrorCode MULTIPLE_PERMISSIONS_DEFINED = new SecurityServiceErrorCode();
	
    /**
     * The message names the expression that must be supplied for an Item permission; the next
     * constant is the matching one for Container permissions.
     */
    @ErrorCodeValue(code = "Core.Security.015", defaultMessage = "itemDefinitionVersionIdExpression is required for Item permission.")
    public static final SecurityServiceErrorCode ITEM_PERMISSION_MISSING_ID = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.016", defaultMessage = "containerIdExpression is required for Container permission.")
    public static final SecurityServiceErrorCode CONTAINER_PERMISSION_MISSING_ID = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.017", defaultMessage = "Policy not found.")
    public static final SecurityServiceErrorCode POLICY_NOT_FOUND = new SecurityServiceErrorCode();
	
    @ErrorCodeValue(code = "Core.Security.018", defaultMessage = "Password does not meet complexity requirements.")
    public static final SecurityServiceErrorCode PASSWORD_COMPLEXITY = new SecurityServiceErrorCode();
    
    @ErrorCodeValue(code = "Core.Security.019", defaultMessage = "It is not allowed to copy sys admin role.")
    public static final SecurityServiceErrorCode SYS_ADM_ROLE_COPY_DENY= new SecurityServiceErrorCode();
	
    /**
     * Takes the target type as {0} and the function id as {1}.
     */
    @ErrorCodeValue(code = "Core.Security.020", defaultMessage = "Could not create target match for type={0} and function ID={1}")
    public static final SecurityServiceErrorCode CANNOT_CREATE_TARGET_MATCH= new SecurityServiceErrorCode();
	
    /**
     * {0} names the predefined field; the message itself tells the user that the changes are not
     * saved.
     */
    @ErrorCodeValue(code = "Core.Security.021", defaultMessage = "Choices for predefined field {0} should not be modified. Changes are not saved.")
    public static final SecurityServiceErrorCode OPTIONS_CANT_BE_CHANGED= new SecurityServiceErrorCode();
    
	/**
	 * Private, so no code outside this class can add codes; new ones must be declared as constants
	 * here.
	 */
	private SecurityServiceErrorCode() {
    }
}
