/*
 * Defines the error codes raised by the definition services. Each is a singleton constant whose
 * ErrorCodeValue annotation gives a Business.Definition code and a default message. The
 * placeholders {0}, {1} and {2} refer by index to the parameters passed with the code. Three
 * exceptions in this package set their own parameters: ConcurrentPublishException uses
 * PUBLISH_IN_PROGRESS, InvalidDefinitionException uses PUBLISHING_VALIDATION_FAILED, and
 * DefinitionVersionValidationException uses FAILED_DEFINITION_VALIDATION. For every other code,
 * whoever throws it supplies the parameters.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the definition (designer) services.
 */
public final class DefinitionServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 1L;

	@ErrorCodeValue(code = "Business.Definition.001", defaultMessage = "Unexpected definition error.")
	public static final DefinitionServiceErrorCode UNEXPECTED_ERROR = new DefinitionServiceErrorCode();

	/**
	 * One parameter: the definition id for which no version was found.
	 */
	@ErrorCodeValue(code = "Business.Definition.002", defaultMessage = "Definition version not found for definition id {0}.")
	public static final DefinitionServiceErrorCode DEFINITION_VERSION_NOT_FOUND_BY_DEFINITION_ID = new DefinitionServiceErrorCode();

	/**
	 * Three parameters, in order: the expected type, the actual type, then the definition version
	 * id.
	 */
	@ErrorCodeValue(code = "Business.Definition.003", defaultMessage = "Expected a definition of type {0} but found {1} (definition version id {2}).")
	public static final DefinitionServiceErrorCode ILLEGAL_DEFINITION_TYPE = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.004", defaultMessage = "Definition subtype {0} not found.")
	public static final DefinitionServiceErrorCode DEFINITION_SUBTYPE_NOT_FOUND = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.005", defaultMessage = "The parent container of the definition was not found.")
	public static final DefinitionServiceErrorCode DEFINITION_PARENT_CONTAINER_NOT_FOUND = new DefinitionServiceErrorCode();

	/**
	 * No placeholders, so any parameters passed with this code do not show in the default message.
	 */
	@ErrorCodeValue(code = "Business.Definition.006", defaultMessage = "The definition has been changed by someone else; reload it and try again.")
	public static final DefinitionServiceErrorCode DEFINITION_IS_SUPERSEDED = new DefinitionServiceErrorCode();

	/**
	 * One parameter, which DefinitionVersionValidationException fills with the string form of its
	 * error set.
	 */
	@ErrorCodeValue(code = "Business.Definition.007", defaultMessage = "Definition validation failed: {0}")
	public static final DefinitionServiceErrorCode FAILED_DEFINITION_VALIDATION = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.008", defaultMessage = "The built-in field {0} is required.")
	public static final DefinitionServiceErrorCode BUILTIN_FIELD_REQUIRED = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.009", defaultMessage = "The starting number of an auto-generated field cannot be changed once the item is published.")
	public static final DefinitionServiceErrorCode CANNOT_CHANGE_AUTO_START = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.010", defaultMessage = "The prefix value is not valid.")
	public static final DefinitionServiceErrorCode INVALID_PREFIX_VALUE = new DefinitionServiceErrorCode();

	/**
	 * Two parameters describe the internal field, for {0} and {1}.
	 */
	@ErrorCodeValue(code = "Business.Definition.011", defaultMessage = "The internal field {0} ({1}) cannot be removed or changed.")
	public static final DefinitionServiceErrorCode INTERNAL_FIELD_MISSING = new DefinitionServiceErrorCode();

	/**
	 * Parameter order is the item first, then the field name.
	 */
	@ErrorCodeValue(code = "Business.Definition.012", defaultMessage = "The item {0} already has a field named {1}.")
	public static final DefinitionServiceErrorCode DUPLICATED_FIELD_NAMES = new DefinitionServiceErrorCode();

	/**
	 * Codes 013 and 014 cover creating a column over existing records; codes 015 and 016 cover
	 * inserting a record.
	 */
	@ErrorCodeValue(code = "Business.Definition.013", defaultMessage = "The field {0} of {1} cannot be the primary key: its values are not unique.")
	public static final DefinitionServiceErrorCode PRIMARY_KEY_DUPLICATED_DURING_COLUMN_CREATION = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.014", defaultMessage = "The field {0} of {1} cannot be made mandatory: some records have no value.")
	public static final DefinitionServiceErrorCode NOT_NULL_VIOLATION_DURING_COLUMN_CREATION = new DefinitionServiceErrorCode();

	/**
	 * The placeholders appear out of order: parameter 0 is the field, 1 the item and 2 the value.
	 * So parameters {"Serial", "Asset", "A-100"} read "A record of Asset with the value A-100 in
	 * the field Serial already exists."
	 */
	@ErrorCodeValue(code = "Business.Definition.015", defaultMessage = "A record of {1} with the value {2} in the field {0} already exists.")
	public static final DefinitionServiceErrorCode PRIMARY_KEY_DUPLICATED_DURING_INSERT = new DefinitionServiceErrorCode();

	/**
	 * Unlike its column-creation counterpart, this message names no field, so it needs no
	 * parameters.
	 */
	@ErrorCodeValue(code = "Business.Definition.016", defaultMessage = "A mandatory field has no value.")
	public static final DefinitionServiceErrorCode EMPTY_VALUES_FOR_NOT_NULL_DURING_INSERT = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.017", defaultMessage = "The record cannot be saved while its workspace is being published. Try again later.")
	public static final DefinitionServiceErrorCode UNABLE_TO_SAVE_BECAUSE_PUBLISH_IS_IN_PROGRESS = new DefinitionServiceErrorCode();

	/**
	 * Code 018 takes the template kind; codes 019 and 020 each take two kinds, the template's
	 * first.
	 */
	@ErrorCodeValue(code = "Business.Definition.018", defaultMessage = "The file is not a valid {0} template.")
	public static final DefinitionServiceErrorCode INVALID_TEMPLATE = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.019", defaultMessage = "A {0} template cannot be applied to a {1}.")
	public static final DefinitionServiceErrorCode INVALID_TEMPLATE_ASSOCIATION = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.020", defaultMessage = "The template is for a {0} but the container is a {1}.")
	public static final DefinitionServiceErrorCode CONTAINER_TYPE_DOESNT_MATCH_TEMPLATE_TYPE = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.021", defaultMessage = "The template does not belong to this container.")
	public static final DefinitionServiceErrorCode APPLY_TEMPLATE_ID_MISMATCH = new DefinitionServiceErrorCode();

	/**
	 * One parameter: the unsupported template version.
	 */
	@ErrorCodeValue(code = "Business.Definition.022", defaultMessage = "Template version {0} is not supported.")
	public static final DefinitionServiceErrorCode UNSUPPORTED_TEMPLATE_VERSION = new DefinitionServiceErrorCode();

	/**
	 * MARSHALL covers writing a template and UNMARSHALL reading one; UNMARSHALL takes the template
	 * kind first, then the reason.
	 */
	@ErrorCodeValue(code = "Business.Definition.023", defaultMessage = "Unable to write the template: {0}")
	public static final DefinitionServiceErrorCode MARSHALL = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.024", defaultMessage = "Unable to read the {0} template: {1}")
	public static final DefinitionServiceErrorCode UNMARSHALL = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.025", defaultMessage = "The {0} document has no root element.")
	public static final DefinitionServiceErrorCode ROOT_ELEMENT_MISSING = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.026", defaultMessage = "Unsupported element {0} in the imported document.")
	public static final DefinitionServiceErrorCode UNSUPPORTED_IMPORT_CLASS = new DefinitionServiceErrorCode();

	/**
	 * Two parameters: the stored file, then the reason.
	 */
	@ErrorCodeValue(code = "Business.Definition.027", defaultMessage = "Unable to read the stored file {0}: {1}")
	public static final DefinitionServiceErrorCode STORAGE_FILE_READ_ERROR = new DefinitionServiceErrorCode();

	/**
	 * Code 028 needs no parameters; code 029 takes three, in the order they appear in its message.
	 */
	@ErrorCodeValue(code = "Business.Definition.028", defaultMessage = "Only customers can subscribe to a global ticket.")
	public static final DefinitionServiceErrorCode NOT_A_CUSTOMER_SUBSCRIBE_TO_GLOBAL = new DefinitionServiceErrorCode();

	@ErrorCodeValue(code = "Business.Definition.029", defaultMessage = "The {0} {1} is already subscribed to the global {2}.")
	public static final DefinitionServiceErrorCode ALREADY_SUBSCRIBED_TO_GLOBAL = new DefinitionServiceErrorCode();

	/**
	 * InvalidDefinitionException fills the single placeholder with the id of its PublishingLog.
	 */
	@ErrorCodeValue(code = "Business.Definition.030", defaultMessage = "Publishing stopped: validation found errors (publishing log {0}).")
	public static final DefinitionServiceErrorCode PUBLISHING_VALIDATION_FAILED = new DefinitionServiceErrorCode();

	/**
	 * ConcurrentPublishException fills the two placeholders with the current requestor and the
	 * remaining time in milliseconds. For example, "admin" and 900 give "admin is already
	 * publishing; about 900 ms remain."
	 */
	@ErrorCodeValue(code = "Business.Definition.031", defaultMessage = "{0} is already publishing; about {1} ms remain.")
	public static final DefinitionServiceErrorCode PUBLISH_IN_PROGRESS = new DefinitionServiceErrorCode();

	/**
	 * The constructor is private in a final class, so no code can be created outside the constants
	 * above.
	 */
	private DefinitionServiceErrorCode() {
	}

}
