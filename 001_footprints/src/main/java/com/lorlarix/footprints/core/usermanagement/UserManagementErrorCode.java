/*
 * Defines the user-management error codes as constant instances of ErrorCode. Each constant
 * carries an @ErrorCodeValue with a "Core.UserManagement." code string and a default English
 * message. In some messages, numbered placeholders such as {0} and {1} mark values that belong in
 * the text. Because the constructor is private, the constants declared here are the only
 * instances, so a code can be told apart by reference.
 */
package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class UserManagementErrorCode extends ErrorCode
{
    /**
     * Fixes the version of the serialized form, so serialized codes stay readable for as long as
     * this value is unchanged.
     */
    private static final long serialVersionUID = -6950398121630956611L;

    /**
     * USER_NOT_FOUND and TEAM_NOT_FOUND have no placeholder, so their messages do not say which
     * user or team was sought.
     */
    @ErrorCodeValue(code = "Core.UserManagement.001", defaultMessage = "User not found.")
    public static final UserManagementErrorCode USER_NOT_FOUND = new UserManagementErrorCode();
    
    /**
     * In this message, {0} names the user who was rejected as team lead.
     */
    @ErrorCodeValue(code = "Core.UserManagement.002", defaultMessage = "User {0} could not be selected as team lead.")
    public static final UserManagementErrorCode USER_COULD_NOT_BE_TEAMLEAD = new UserManagementErrorCode();
    
    /**
     * Here {0} holds the duplicate team name.
     */
    @ErrorCodeValue(code = "Core.UserManagement.003", defaultMessage = "A team named {0} already exists in the system. Enter a different team name.")
    public static final UserManagementErrorCode TEAM_ALREADY_EXISTS = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.004", defaultMessage = "Team not found.")
    public static final UserManagementErrorCode TEAM_NOT_FOUND = new UserManagementErrorCode();
    
    /**
     * Here {0} is the user name that is already taken.
     */
    @ErrorCodeValue(code = "Core.UserManagement.005", defaultMessage = "This user name {0} is already used by another user.")
    public static final UserManagementErrorCode LOGIN_NOT_UNIQUE = new UserManagementErrorCode();
    
    /**
     * Here {0} names the user who cannot be put into the team.
     */
    @ErrorCodeValue(code = "Core.UserManagement.007", defaultMessage = "You cannot assign user {0} to the selected team.")
    public static final UserManagementErrorCode USERS_COULD_NOT_BE_INCLUDED_IN_TEAM = new UserManagementErrorCode();
    
    /**
     * One of several immutability codes (008, 009, 016, 020 and 030), each rejecting a change to a
     * fixed role attribute.
     */
    @ErrorCodeValue(code = "Core.UserManagement.008", defaultMessage = "You cannot change the Role type.")
    public static final UserManagementErrorCode ROLE_TYPE_IS_IMMUTABLE = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.009", defaultMessage = "You cannot change the status of a built-in role.")
    public static final UserManagementErrorCode ROLE_BUILTIN_STATUS_IS_IMMUTABLE = new UserManagementErrorCode();
    
    /**
     * Codes 010 and 015 cover roles per container: a role that does not fit the container, or a
     * selected container left without a role.
     */
    @ErrorCodeValue(code = "Core.UserManagement.010", defaultMessage = "You cannot apply the role for this container.")
    public static final UserManagementErrorCode WORKSPACE_PROFILE_ROLE_INCORRECT = new UserManagementErrorCode();

    @ErrorCodeValue(code = "Core.UserManagement.012", defaultMessage = "You cannot apply an Agent role to a customer.")
    public static final UserManagementErrorCode ROLE_TYPE_DISALLOWED = new UserManagementErrorCode();
    
    /**
     * Codes 013 and 014 reject deleting a role, either because it is built in or because active
     * users still hold it.
     */
    @ErrorCodeValue(code = "Core.UserManagement.013", defaultMessage = "You cannot delete a built-in role.")
    public static final UserManagementErrorCode BUILTIN_ROLE_REMOVAL_DISALLOWED = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.014", defaultMessage = "There are active users assigned to this role that must be assigned to an alternative role.")
    public static final UserManagementErrorCode ROLE_ASSIGNED_TO_USERS = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.015", defaultMessage = "Assign a role for each selected container.")
    public static final UserManagementErrorCode WORKSPACE_PROFILE_CONTAINER_ROLE_UNDEFINED = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.016", defaultMessage = "You cannot update the System Administrator role.")
    public static final UserManagementErrorCode SYS_ADMIN_ROLE_IS_IMMUTABLE = new UserManagementErrorCode();
    
    /**
     * Two placeholders: {0} is the role being replaced and {1} is the role meant to replace it.
     */
    @ErrorCodeValue(code = "Core.UserManagement.017", defaultMessage = "You cannot replace role {0} by {1}.")
    public static final UserManagementErrorCode ROLES_ARE_NOT_INTERCHANGEABLE = new UserManagementErrorCode();
    
    /**
     * Here {0} identifies the role that was looked up.
     */
    @ErrorCodeValue(code = "Core.UserManagement.018", defaultMessage = "Role {0} is not found.")
    public static final UserManagementErrorCode ROLE_NOT_FOUND = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.019", defaultMessage = "Define a default role.")
    public static final UserManagementErrorCode DEFAULT_ROLE_NOT_DEFINED = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.020", defaultMessage = "You cannot change the Role level.")
    public static final UserManagementErrorCode ROLE_LEVEL_IS_IMMUTABLE = new UserManagementErrorCode();
    
    /**
     * Codes 021 through 027 each name one required profile or account field that was left empty.
     */
    @ErrorCodeValue(code = "Core.UserManagement.021", defaultMessage = "Language is empty.")
    public static final UserManagementErrorCode LANGUAGE_IS_EMPTY = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.022", defaultMessage = "Date format is empty.")
    public static final UserManagementErrorCode DATEFORMAT_IS_EMPTY = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.023", defaultMessage = "Time zone is empty.")
    public static final UserManagementErrorCode TIMEZONE_IS_EMPTY = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.024", defaultMessage = "Primary email is empty.")
    public static final UserManagementErrorCode PRIMARY_EMAIL_IS_EMPTY = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.025", defaultMessage = "User ID is empty.")
    public static final UserManagementErrorCode LOGIN_ID_IS_EMPTY = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.026", defaultMessage = "User name is empty.")
    public static final UserManagementErrorCode USER_NAME_IS_EMPTY = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.027", defaultMessage = "Password is empty.")
    public static final UserManagementErrorCode PASSWORD_IS_EMPTY = new UserManagementErrorCode();
    
    /**
     * Despite the constant's name, the default message speaks only of a missing email domain.
     */
    @ErrorCodeValue(code = "Core.UserManagement.028", defaultMessage = "Missing email domain.")
    public static final UserManagementErrorCode PRIMARY_EMAIL_INVALID = new UserManagementErrorCode();
    
    /**
     * Limits the credentials named in the message to users who are agents.
     */
    @ErrorCodeValue(code = "Core.UserManagement.029", defaultMessage = "BMC Client Management credentials are applicable for agents only.")
    public static final UserManagementErrorCode APPLICATION_USER_IS_NOT_AGENT = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.030", defaultMessage = "Role template cannot be changed.")
    public static final UserManagementErrorCode ROLE_TEMPLATE_IS_IMMUTABLE = new UserManagementErrorCode();
    
    /**
     * Code 031 reports an invalid password in general, while 046 reports a failure against the
     * password policy.
     */
    @ErrorCodeValue(code = "Core.UserManagement.031", defaultMessage = "Invalid password.")
    public static final UserManagementErrorCode INVALID_PASSWORD = new UserManagementErrorCode();
    
    /**
     * Codes 033 and 034 block removing the last System Administrator account and removing the
     * current user's own account.
     */
    @ErrorCodeValue(code = "Core.UserManagement.033", defaultMessage = "You must create at least one System Administrator account in the system.")
    public static final UserManagementErrorCode SYSTEM_ADMINISTRATOR_COULD_NOT_BE_REMOVED = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.034", defaultMessage = "You cannot remove your own account..")
    public static final UserManagementErrorCode CURRENT_USER_COULD_NOT_BE_REMOVED = new UserManagementErrorCode();
    
    /**
     * Here {0} is the CMDB container that could not be assigned.
     */
    @ErrorCodeValue(code = "Core.UserManagement.035", defaultMessage = "The CMDB container {0} cannot be assigned to this user because the user is not a CMDB agent.")
    public static final UserManagementErrorCode CMDB_COULD_NOT_BE_ASSIGNED = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.036", defaultMessage = "Assign at least one container to the user.")
    public static final UserManagementErrorCode NO_CONTAINERS_ASSIGNED = new UserManagementErrorCode();
    
    /**
     * Codes 037 and 042 concern license type: one must be specified, and a System Administrator's
     * must be Fixed.
     */
    @ErrorCodeValue(code = "Core.UserManagement.037", defaultMessage = "Please specify a license type.")
    public static final UserManagementErrorCode LICENSE_TYPE_IS_NOT_SPECIFIED = new UserManagementErrorCode();
    
    /**
     * Here {0} names where the user still has assigned items.
     */
    @ErrorCodeValue(code = "Core.UserManagement.038", defaultMessage = "The User is assigned to some items in {0}. You can reassign items to Agents manually.")
    public static final UserManagementErrorCode AGENT_HAS_ASSIGNMENTS = new UserManagementErrorCode();
    
    /**
     * Because the backslash and the quote are escaped in the literal, the shown message lists the
     * characters /\[]()":;|<>+=,?* as not allowed.
     */
    @ErrorCodeValue(code = "Core.UserManagement.039", defaultMessage = "The User ID must begin with a letter or a number and cannot contain any of following characters: /\\[]()\":;|<>+=,?*. Enter a different User ID.")
    public static final UserManagementErrorCode LOGIN_WITH_NOT_ALLOWED_CHARS = new UserManagementErrorCode();

    /**
     * Here {0} names where the team still has assignments.
     */
    @ErrorCodeValue(code = "Core.UserManagement.040", defaultMessage = "This Team has assignments in {0}. Please reassign items to other Teams/Agents before deleting the team.")
    public static final UserManagementErrorCode TEAM_HAS_ASSIGNMENTS = new UserManagementErrorCode();

    /**
     * Here {0} is the maximum allowed length of a user ID.
     */
    @ErrorCodeValue(code = "Core.UserManagement.041", defaultMessage = "UserID is too long, maximum allowed character length is {0}.")
    public static final UserManagementErrorCode LOGIN_IS_TOO_LONG = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.042", defaultMessage = "The System Administrator must be assigned a Fixed license type.")
    public static final UserManagementErrorCode SYS_ADMIN_MUST_HAVE_FIXED_LICENSE = new UserManagementErrorCode();

    /**
     * Here {0} names the user; unlike code 038, this message does not say where the items are.
     */
    @ErrorCodeValue(code = "Core.UserManagement.043", defaultMessage = "User {0} is assigned to some items. You can reassign items to Agents manually.")
    public static final UserManagementErrorCode IMPORTED_AGENT_HAS_ASSIGNMENTS = new UserManagementErrorCode();

    /**
     * A generic message with no detail or placeholder.
     */
    @ErrorCodeValue(code = "Core.UserManagement.044", defaultMessage = "Operation could not be completed.")
    public static final UserManagementErrorCode OPERATION_COULD_NOT_BE_COMPLETED = new UserManagementErrorCode();

    /**
     * Here {0} is the team name and {1} is its ID.
     */
    @ErrorCodeValue(code = "Core.UserManagement.045", defaultMessage = "Could not delete team {0} with ID {1}")
    public static final UserManagementErrorCode CANNOT_DELETE_TEAM = new UserManagementErrorCode();
    
    @ErrorCodeValue(code = "Core.UserManagement.046", defaultMessage = "Specified password does not match defined Password Policy.")
    public static final UserManagementErrorCode FAILED_PASSWORD_POLICY_VALIDATION = new UserManagementErrorCode();
    
    private UserManagementErrorCode()
    {
    }
    
}
