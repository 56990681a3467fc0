/*
 * Defines the fixed set of error codes for imports as constants of a final class whose constructor
 * is private, so no other class can add instances. Each constant gets its code string and default
 * message from its ErrorCodeValue annotation. The codes run from Business.Importing.001 to 070,
 * numbered in the alphabetical order of the constant names. A message with placeholders such as
 * {0} and {1} needs one parameter per placeholder, matched by index.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of imports. Some messages are matched by text when import errors are logged, so each stays distinct.
 */
public final class ImportingServiceErrorCode extends ErrorCode {
	/**
	 * Java checks this value when deserializing, so keeping it fixed lets instances written before
	 * a compatible change of the class still be read.
	 */
	private static final long serialVersionUID = 6094258729759791814L;

	/**
	 * Every code here shares the Business.Importing prefix, which keeps it apart from the
	 * Business.Notification codes; a new constant needs a number that no other constant here uses.
	 */
	@ErrorCodeValue(code = "Business.Importing.001", defaultMessage = "The column of the address book link is not set.")
	public static final ImportingServiceErrorCode ADDRESS_BOOK_COLUMN_INDEX_NOT_SET = new ImportingServiceErrorCode();

	/**
	 * Codes 002, 004 and 009 all concern the same external data source named in their messages.
	 * None of the three takes a parameter, so the message cannot say which record failed.
	 */
	@ErrorCodeValue(code = "Business.Importing.002", defaultMessage = "Could not read the financial data exported from Asset Core.")
	public static final ImportingServiceErrorCode ASSET_CORE_FINANCIAL_DATA_IMPORT_ERROR = new ImportingServiceErrorCode();

	/**
	 * Pairs with SUBMITTER_USER_NOT_FOUND (060); neither takes a parameter, so neither message
	 * names the missing user.
	 */
	@ErrorCodeValue(code = "Business.Importing.003", defaultMessage = "Assignee user not found.")
	public static final ImportingServiceErrorCode ASSIGNEE_USER_NOT_FOUND = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.004", defaultMessage = "The import of the Asset Core data failed.")
	public static final ImportingServiceErrorCode BCM_IMPORT_ERROR = new ImportingServiceErrorCode();

	/**
	 * Needs one parameter, the workspace, for {0}. With MORE_THAN_ONE_ROLE_PER_WORKSPACE,
	 * ROLE_WITHOUT_WORKSPACE_ON_SOURCE and WORKSPACE_WITHOUT_ROLE, it reports team and role values
	 * that do not pair up per workspace.
	 */
	@ErrorCodeValue(code = "Business.Importing.005", defaultMessage = "A team cannot be associated in workspace {0} without a role in it.")
	public static final ImportingServiceErrorCode CANT_ASSOCIATE_TEAM_WITHOUT_ROLE = new ImportingServiceErrorCode();

	/**
	 * Limited to contact lookups, unlike the general SEARCH_RETURNS_EMPTY (057); neither message
	 * carries the searched value.
	 */
	@ErrorCodeValue(code = "Business.Importing.006", defaultMessage = "No contact matches the search value.")
	public static final ImportingServiceErrorCode CONTACT_SEARCH_VALUE_DOESNT_EXIST = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.007", defaultMessage = "Could not establish the connection or read the file.")
	public static final ImportingServiceErrorCode COULD_NOT_ESTABLISH_CONNECTION_OR_READ_FILE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.008", defaultMessage = "Could not execute the import job.")
	public static final ImportingServiceErrorCode COULD_NOT_EXECUTE_IMPORT_JOB = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.009", defaultMessage = "Could not extract the headers from the Asset Core results.")
	public static final ImportingServiceErrorCode COULD_NOT_EXTRACT_HEADERS_FROM_BMC_RESULTS = new ImportingServiceErrorCode();

	/**
	 * One of six IS_EMPTY codes: date format, language, login ID, password, primary email and time
	 * zone. Each reports a blank required value, and none takes a parameter.
	 */
	@ErrorCodeValue(code = "Business.Importing.010", defaultMessage = "Date format is empty.")
	public static final ImportingServiceErrorCode DATEFORMAT_IS_EMPTY = new ImportingServiceErrorCode();

	/**
	 * Needs one parameter for {0}, the definition whose version was not found.
	 */
	@ErrorCodeValue(code = "Business.Importing.011", defaultMessage = "Definition version not found for definition {0}.")
	public static final ImportingServiceErrorCode DEFINITION_VERSION_NOT_FOUND = new ImportingServiceErrorCode();

	/**
	 * Reports a relationship that already exists, without naming either item.
	 */
	@ErrorCodeValue(code = "Business.Importing.012", defaultMessage = "The relationship between these items already exists.")
	public static final ImportingServiceErrorCode DUPLICATE_LINK_ITEM_RELATIONSHIPS = new ImportingServiceErrorCode();

	/**
	 * Needs two parameters in this order: {0} is the rejected value and {1} is the field. Passing
	 * them swapped puts the field name where the value belongs.
	 */
	@ErrorCodeValue(code = "Business.Importing.013", defaultMessage = "The value {0} is not valid for field {1}.")
	public static final ImportingServiceErrorCode DYNAMIC_FIELD_VALUE_IS_NOT_VALID = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.014", defaultMessage = "Error saving the imported item.")
	public static final ImportingServiceErrorCode ERROR_SAVING_IMPORTED_DYNAMIC_ITEM = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.015", defaultMessage = "Error validating the user.")
	public static final ImportingServiceErrorCode ERROR_VALIDATING_USER = new ImportingServiceErrorCode();

	/**
	 * Has no parameter, so the message alone does not say which rule failed.
	 */
	@ErrorCodeValue(code = "Business.Importing.016", defaultMessage = "The rules evaluation failed.")
	public static final ImportingServiceErrorCode FAILED_RULES_EVALUATION = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.017", defaultMessage = "Field definition not found.")
	public static final ImportingServiceErrorCode FIELD_DEFINITION_NOT_FOUND = new ImportingServiceErrorCode();

	/**
	 * Covers an uploaded file. HTTP_FILE_NOT_FOUND (019) and NETWORK_FILE_NOT_FOUND (041) cover
	 * files at an HTTP address and on a network share. COULD_NOT_ESTABLISH_CONNECTION_OR_READ_FILE
	 * (007) covers a source that cannot be reached or read at all.
	 */
	@ErrorCodeValue(code = "Business.Importing.018", defaultMessage = "The uploaded file was not found.")
	public static final ImportingServiceErrorCode FILE_NOT_FOUND = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.019", defaultMessage = "The file was not found at the HTTP address.")
	public static final ImportingServiceErrorCode HTTP_FILE_NOT_FOUND = new ImportingServiceErrorCode();

	/**
	 * Codes 020 to 022 reject the delete, run and update of an import whose current status does
	 * not allow it; none of the three names the status.
	 */
	@ErrorCodeValue(code = "Business.Importing.020", defaultMessage = "The import cannot be deleted in its current status.")
	public static final ImportingServiceErrorCode IMPORT_INVALID_FOR_DELETE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.021", defaultMessage = "The import cannot be run in its current status.")
	public static final ImportingServiceErrorCode IMPORT_INVALID_FOR_RUN = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.022", defaultMessage = "The import cannot be updated in its current status.")
	public static final ImportingServiceErrorCode IMPORT_INVALID_FOR_UPDATE = new ImportingServiceErrorCode();

	/**
	 * Recurrence errors are 023, 026 and 048. Only 048 names the specific part that is wrong, a
	 * missing day of the week.
	 */
	@ErrorCodeValue(code = "Business.Importing.023", defaultMessage = "The import is not recurrent.")
	public static final ImportingServiceErrorCode IMPORT_IS_NOT_RECURRENT = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.024", defaultMessage = "Import not found.")
	public static final ImportingServiceErrorCode IMPORT_NOT_FOUND = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.025", defaultMessage = "The LDAP certificate is not valid.")
	public static final ImportingServiceErrorCode INVALID_LDAP_CERTIFICATE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.026", defaultMessage = "The recurrence configuration is not valid.")
	public static final ImportingServiceErrorCode INVALID_RECURRENCE_CONFIGURATION = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.027", defaultMessage = "The import source configuration is not valid.")
	public static final ImportingServiceErrorCode INVALID_RESOURCE_CONFIGURATION = new ImportingServiceErrorCode();

	/**
	 * Its message asks a role value to give both a workspace and a role; INVALID_TEAM_SYNTAX (029)
	 * asks the same of team values.
	 */
	@ErrorCodeValue(code = "Business.Importing.028", defaultMessage = "The role value does not give both a workspace and a role.")
	public static final ImportingServiceErrorCode INVALID_ROLE_SYNTAX = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.029", defaultMessage = "The team value does not give both a workspace and a team.")
	public static final ImportingServiceErrorCode INVALID_TEAM_SYNTAX = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.030", defaultMessage = "Language is empty.")
	public static final ImportingServiceErrorCode LANGUAGE_IS_EMPTY = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.031", defaultMessage = "Linked contact not found.")
	public static final ImportingServiceErrorCode LINKED_CONTACT_NOT_FOUND = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.032", defaultMessage = "The link type does not exist.")
	public static final ImportingServiceErrorCode LINK_TYPE_DONT_EXIST = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.033", defaultMessage = "Login ID is empty.")
	public static final ImportingServiceErrorCode LOGIN_ID_IS_EMPTY = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.034", defaultMessage = "Login ID is not unique.")
	public static final ImportingServiceErrorCode LOGIN_NOT_UNIQUE = new ImportingServiceErrorCode();

	/**
	 * Codes 035 to 038 are bound checks: lengths for text and values for numbers. None has a
	 * parameter, so the message names neither the field nor the limit.
	 */
	@ErrorCodeValue(code = "Business.Importing.035", defaultMessage = "The value is longer than the maximum length.")
	public static final ImportingServiceErrorCode MAX_LENGTH = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.036", defaultMessage = "The value is larger than the maximum value.")
	public static final ImportingServiceErrorCode MAX_VALUE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.037", defaultMessage = "The value is shorter than the minimum length.")
	public static final ImportingServiceErrorCode MIN_LENGTH = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.038", defaultMessage = "The value is smaller than the minimum value.")
	public static final ImportingServiceErrorCode MIN_VALUE = new ImportingServiceErrorCode();

	/**
	 * Generic missing value with no parameter, unlike codes such as
	 * DYNAMIC_FIELD_VALUE_IS_NOT_VALID that name the field.
	 */
	@ErrorCodeValue(code = "Business.Importing.039", defaultMessage = "A required value is missing.")
	public static final ImportingServiceErrorCode MISSING_VALUE = new ImportingServiceErrorCode();

	/**
	 * Needs one parameter, the workspace given several roles, for {0}.
	 */
	@ErrorCodeValue(code = "Business.Importing.040", defaultMessage = "Several roles are given for workspace {0}.")
	public static final ImportingServiceErrorCode MORE_THAN_ONE_ROLE_PER_WORKSPACE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.041", defaultMessage = "The file was not found on the network share.")
	public static final ImportingServiceErrorCode NETWORK_FILE_NOT_FOUND = new ImportingServiceErrorCode();

	/**
	 * Distinct from the two sending-disabled codes of NotificationServiceErrorCode; this one
	 * carries the Business.Importing prefix.
	 */
	@ErrorCodeValue(code = "Business.Importing.042", defaultMessage = "Notifications are disabled, so the import result was not sent.")
	public static final ImportingServiceErrorCode NOTIFICATION_DISABLED = new ImportingServiceErrorCode();

	/**
	 * Codes 043 to 046 cover one license kind each; none takes a parameter giving counts.
	 */
	@ErrorCodeValue(code = "Business.Importing.043", defaultMessage = "Not enough change approver licenses.")
	public static final ImportingServiceErrorCode NOT_ENOUGH_CHANGE_APPROVER_LICENSES = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.044", defaultMessage = "Not enough CMDB licenses.")
	public static final ImportingServiceErrorCode NOT_ENOUGH_CMDB_LICENSES = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.045", defaultMessage = "Not enough fixed licenses.")
	public static final ImportingServiceErrorCode NOT_ENOUGH_FIXED_LICENSES = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.046", defaultMessage = "Not enough mobile licenses.")
	public static final ImportingServiceErrorCode NOT_ENOUGH_MOBILE_LICENSES = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.047", defaultMessage = "The status is not allowed.")
	public static final ImportingServiceErrorCode NO_ALLOWED_STATUS = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.048", defaultMessage = "No day of the week is selected for the recurrence.")
	public static final ImportingServiceErrorCode NO_DAY_OF_WEEK_SELECTED_FOR_RECURRENCE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.049", defaultMessage = "No valid role for the workspace.")
	public static final ImportingServiceErrorCode NO_VALID_ROLE_FOR_WORKSPACE = new ImportingServiceErrorCode();

	/**
	 * Needs one parameter, the rejected URI, for {0}.
	 */
	@ErrorCodeValue(code = "Business.Importing.050", defaultMessage = "The URI {0} is not valid.")
	public static final ImportingServiceErrorCode NO_VALID_URI = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.051", defaultMessage = "Password is empty.")
	public static final ImportingServiceErrorCode PASSWORD_IS_EMPTY = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.052", defaultMessage = "Primary email address is not valid.")
	public static final ImportingServiceErrorCode PRIMARY_EMAIL_INVALID = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.053", defaultMessage = "Primary email address is empty.")
	public static final ImportingServiceErrorCode PRIMARY_EMAIL_IS_EMPTY = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.054", defaultMessage = "Role not found.")
	public static final ImportingServiceErrorCode ROLE_NOT_FOUND = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.055", defaultMessage = "The role type is not allowed.")
	public static final ImportingServiceErrorCode ROLE_TYPE_DISALLOWED = new ImportingServiceErrorCode();

	/**
	 * Needs one parameter, the role that has no workspace, for {0}.
	 */
	@ErrorCodeValue(code = "Business.Importing.056", defaultMessage = "Role {0} has no workspace in the source.")
	public static final ImportingServiceErrorCode ROLE_WITHOUT_WORKSPACE_ON_SOURCE = new ImportingServiceErrorCode();

	/**
	 * Pair for lookups that must find exactly one item: 057 when nothing matches and 058 when
	 * several items do.
	 */
	@ErrorCodeValue(code = "Business.Importing.057", defaultMessage = "The search found no item.")
	public static final ImportingServiceErrorCode SEARCH_RETURNS_EMPTY = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.058", defaultMessage = "The search found several items.")
	public static final ImportingServiceErrorCode SEARCH_RETURNS_MORE_THAN_ONE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.059", defaultMessage = "The source file could not be uploaded.")
	public static final ImportingServiceErrorCode SOURCE_FILE_COULD_NOT_BE_UPLOADED = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.060", defaultMessage = "Submitter user not found.")
	public static final ImportingServiceErrorCode SUBMITTER_USER_NOT_FOUND = new ImportingServiceErrorCode();

	/**
	 * Codes 061 and 062 both need the team for {0}. 061 is for a team that does not belong to the
	 * workspace, and 062 for a team that does not exist.
	 */
	@ErrorCodeValue(code = "Business.Importing.061", defaultMessage = "Team {0} does not belong to the workspace.")
	public static final ImportingServiceErrorCode TEAM_DOES_NOT_BELONG_TO_WORKSPACE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.062", defaultMessage = "Team {0} does not exist.")
	public static final ImportingServiceErrorCode TEAM_DOES_NOT_EXIST = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.063", defaultMessage = "Time zone is empty.")
	public static final ImportingServiceErrorCode TIMEZONE_IS_EMPTY = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.064", defaultMessage = "Users could not be included in the team.")
	public static final ImportingServiceErrorCode USERS_COULD_NOT_BE_INCLUDED_IN_TEAM = new ImportingServiceErrorCode();

	/**
	 * Needs one parameter for {0}, the user or team value that matched nothing.
	 */
	@ErrorCodeValue(code = "Business.Importing.065", defaultMessage = "User or team {0} not found.")
	public static final ImportingServiceErrorCode USER_TEAM_NOT_FOUND = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.066", defaultMessage = "The workspace is not active.")
	public static final ImportingServiceErrorCode WORKSPACE_IS_NOT_ACTIVE = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.067", defaultMessage = "Workspace not found.")
	public static final ImportingServiceErrorCode WORKSPACE_NOT_FOUND = new ImportingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Importing.068", defaultMessage = "The role of the workspace profile is not correct.")
	public static final ImportingServiceErrorCode WORKSPACE_PROFILE_ROLE_INCORRECT = new ImportingServiceErrorCode();

	/**
	 * Needs one parameter, the workspace lacking a role, for {0}.
	 */
	@ErrorCodeValue(code = "Business.Importing.069", defaultMessage = "Workspace {0} has no role.")
	public static final ImportingServiceErrorCode WORKSPACE_WITHOUT_ROLE = new ImportingServiceErrorCode();

	/**
	 * Format mismatch with no parameter, so neither the value nor the expected format appears in
	 * the message.
	 */
	@ErrorCodeValue(code = "Business.Importing.070", defaultMessage = "The value does not match the expected format.")
	public static final ImportingServiceErrorCode WRONG_VALUE = new ImportingServiceErrorCode();

	private ImportingServiceErrorCode() {
	}
}
