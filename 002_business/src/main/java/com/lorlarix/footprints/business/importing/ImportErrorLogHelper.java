package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportValueHolder;
import com.lorlarix.footprints.core.rule.RuleExecutionMessage;
import com.lorlarix.footprints.core.usermanagement.UserManagementErrorCode;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.batch.item.file.transform.DelimitedLineTokenizer;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.file.transform.LineTokenizer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Class ImportErrorLogHelper.
 */
@Component
public class ImportErrorLogHelper {

    /** The Constant ERROR. */
    private static final String ERROR = "ERROR";

    /** The Constant BOLD_TAG. */
    private static final String BOLD_TAG = "<b>[";

    /** The Constant END_BOLD_TAG. */
    private static final String END_BOLD_TAG = "]</b>";

    /** The Constant PASSWORD_FIELD. */
    private static final String PASSWORD_FIELD = "****";

    /** The Constant COLUMN_SEPARATOR. */
    private static final String COLUMN_SEPARATOR = ", ";

    /** The Constant EMPTY. */
    private static final String EMPTY = "empty";

    /** The Constant TOO_SMALL. */
    private static final String TOO_SMALL = "too small";

    /** The Constant TOO_LARGE. */
    private static final String TOO_LARGE = "too large";

    /** The Constant MORE_THAN. */
    private static final String MORE_THAN = "more than";

    /** The Constant LESS_THAN. */
    private static final String LESS_THAN = "less than";

    /** The Constant NOT_MATCH. */
    private static final String NOT_MATCH = "not match";

    /** The Constant ALLOWED_STATES. */
    private static final String ALLOWED_STATES = "Allowed states";

    /** The container definition service. */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;


    /**
     * Creates the import error result.
     *
     * @param message
     *            the message
     * @param mappingValuesByColumnIndex
     *            the mapping values by column index
     * @param mappingExternalNameByInternalName
     *            the mapping external name by internal name
     * @param rowColumnsByColumnIndex
     *            the row columns by column index
     * @param row
     *            the row
     * @return the import error result
     */
    public ImportErrorResult createImportErrorResult(RuleExecutionMessage message, Map<String, Integer> mappingValuesByColumnIndex,
            Map<String, String> mappingExternalNameByInternalName, Map<String, Object> rowColumnsByColumnIndex, int row) {
        // The code comes from matching fixed phrases in the rule message text, so rewording a rule
        // message changes the code reported for it.
        String errorMessageCode = getErrorMessageCode(message.getText());
        // The row map is keyed by the column index as a decimal string, e.g. column 3 is key "3".
        // An unmapped field gives a null column, and String.valueOf(null) produces the key "null".
        Integer column = mappingValuesByColumnIndex.get(message.getItemField());
        String columnValue = (String) rowColumnsByColumnIndex.get(String.valueOf(column));
        // An empty or missing cell is shown as ERROR, so the failing position stays visible in the
        // formatted row.
        boolean columnValueComeFromFile = columnValue != null && columnValue.length() > 0;
        String errorText = columnValueComeFromFile ? columnValue : ERROR;
        // A password column of -1 never equals an index, since indices start at 0, so no column is
        // masked.
        String formattedRow = formatErrorLine(errorText, rowColumnsByColumnIndex, mappingValuesByColumnIndex.get(message.getItemField()), -1);
        // The last argument is the external column name, which is null when the item field has no
        // external mapping.
        return new ImportErrorResult(formattedRow, errorMessageCode, row,
                mappingExternalNameByInternalName.get(message.getItemField()));
    }

    /**
     * Creates the import error result.
     *
     * @param exception
     *            the exception
     * @param mappingValuesByColumnIndex
     *            the mapping values by column index
     * @param rowColumnsByColumnIndex
     *            the row columns by column index
     * @param row
     *            the row
     * @return the import error result
     */
    public ImportErrorResult createImportErrorResult(UserManagementServiceException exception, Map<String, Integer> mappingValuesByColumnIndex,
            Map<String, Object> rowColumnsByColumnIndex, int row) {
        String errorMessageCode = getErrorMessageCode(exception);
        // An empty string here means the error is not tied to a single column.
        String field = getImportUserErrorField(exception);
        Integer column = mappingValuesByColumnIndex.get(field);
        String columnValue = (String) rowColumnsByColumnIndex.get(String.valueOf(column));
        boolean columnValueComeFromFile = columnValue != null && columnValue.length() > 0;
        String errorText = columnValueComeFromFile ? columnValue : ERROR;
        // As in the rule message overload, -1 turns off password masking.
        String formattedRow = formatErrorLine(errorText, rowColumnsByColumnIndex, mappingValuesByColumnIndex.get(field), -1);
        // Unlike the rule message overload, the field name itself is stored as the column name.
        return new ImportErrorResult(formattedRow, errorMessageCode, row, field);
    }


    /**
     * This method prepares the CSV format, commas separating each value, and
     * puts between tags the problematics values. The CSV record is extracted
     * from Dto processed object and the errors arraycolumns are identified.
     *
     * @param errorMessage
     *            the error message
     * @param row
     *            the row
     * @param importOperation
     *            the import operation
     * @param errorColumns
     *            the error columns
     * @return the string
     */
    public String formatErrorLine(String errorMessage, Object row, ImportOperation importOperation, Object... errorColumns) {
        Object rowToFormat = row;
        // A null row is replaced by an empty record, so the lookups below have an object to work
        // on.
        if (row == null) {
            rowToFormat = new ImportDataRecord();
        }

        ImportDataRecord dataRecord = getImportDataRecordFromProcessedItem(rowToFormat);
        // When the record keeps the raw CSV line, the output is rebuilt from that line so the
        // positions match the source file. Otherwise it is built from the value holders. For a
        // relationship row this check uses its own record, while the default path prints the from
        // and to records.
        if (StringUtils.isNotEmpty(dataRecord.getValue("full_row_content"))) {
            return formatErrorLineForCsvRow(errorMessage, dataRecord, importOperation, errorColumns);
        } else {
            return formatErrorLineForDefaultSource(errorMessage, rowToFormat, errorColumns);
        }
    }

    /**
     * Format error line for default source.
     *
     * @param errorMessage
     *            the error message
     * @param row
     *            the row
     * @param errorColumn
     *            the error column
     * @return the string
     */
    private String formatErrorLineForDefaultSource(String errorMessage, Object row, Object[] errorColumn) {
        StringBuilder errorRow = new StringBuilder();
        List<Object> errors = new ArrayList<>();
        // A null varargs array leaves the list empty, so nothing is highlighted.
        if (errorColumn != null) {
            errors = Arrays.asList(errorColumn);
        }

        if (row instanceof ImportDataRecord) {
            ImportDataRecord importDataRecord = (ImportDataRecord) row;
            errorRow = appendSourceValuesToErrorMessage(errorMessage, errorRow, errors, importDataRecord.getValueHolders());
        } else if (row instanceof RelationshipExternalObject) {
            RelationshipExternalObject relationshipExternalObject = (RelationshipExternalObject) row;
            ImportDataRecord fromRelationship = relationshipExternalObject.getFromRelationship();
            ImportDataRecord toRelationShip = relationshipExternalObject.getToRelationship();
            errorRow = appendSourceValuesToErrorMessage(errorMessage, errorRow, errors, fromRelationship.getValueHolders());
            errorRow = appendSourceValuesToErrorMessage(errorMessage, errorRow, errors, toRelationShip.getValueHolders());
        } else {
            // Any other row type is rejected, as in getImportDataRecordFromProcessedItem.
            throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR,
                    "Cannot find the import data record object from class=" + row.getClass().toString());
        }

        // Every value is followed by ", ", so deleting the final two characters drops the trailing
        // separator. An empty row has nothing to trim.
        if (errorRow.length() > 0) {
            // removes last separator
            errorRow.delete(errorRow.length() - 2, errorRow.length());
        }
        return errorRow.toString();
    }

    /**
     * Append source values to error message.
     *
     * @param errorMessage
     *            the error message
     * @param errorMessageBuilder
     *            the error message builder
     * @param errors
     *            the errors
     * @param valueHolders
     *            the value holders
     * @return the string builder
     */
    private StringBuilder appendSourceValuesToErrorMessage(String errorMessage, StringBuilder errorMessageBuilder, List<Object> errors,
            List<ImportValueHolder> valueHolders) {
        for (ImportValueHolder column : valueHolders) {
            // A column is highlighted when the error columns hold either its index or its name, so
            // callers may pass either. contains uses equals, so a passed index must have the same
            // boxed type as the holder's index. Example: value "abc" with message "too large"
            // gives "<b>[abc-too large]</b>".
            if (errors.contains(column.getColumnIndex()) || errors.contains(column.getColumnName())) {
                errorMessageBuilder.append(BOLD_TAG);
                String columnValue = column.getValue();
                // A null value in a highlighted column prints as empty text inside the tags.
                if (columnValue == null)
                    columnValue = "";
                errorMessageBuilder.append(columnValue);
                // The dash and message are added only for a non-empty message, so an empty message
                // gives "<b>[abc]</b>".
                if (errorMessage != null && !errorMessage.equals("")) {
                    errorMessageBuilder.append("-");
                    errorMessageBuilder.append(errorMessage);
                }
                errorMessageBuilder.append(END_BOLD_TAG);
            } else {
                errorMessageBuilder.append(column.getValue());
            }
            errorMessageBuilder.append(COLUMN_SEPARATOR);
        }
        // The same builder that was passed in is returned, so the two relationship calls append to
        // one line.
        return errorMessageBuilder;
    }

    /**
     * Format error line for csv row.
     *
     * @param errorMessage
     *            the error message
     * @param row
     *            the row
     * @param importOperation
     *            the import operation
     * @param errorColumns
     *            the error columns
     * @return the string
     */
    private String formatErrorLineForCsvRow(String errorMessage, ImportDataRecord row, ImportOperation importOperation, Object[] errorColumns) {
        NopUtils.unused(importOperation, errorColumns, errorMessage);
        StringBuilder errorRow = new StringBuilder();
        // The raw line is split on commas with the tokenizer's default double-quote handling, so
        // the output shows the file's own columns rather than the record's.
        LineTokenizer csvTokenizer = new DelimitedLineTokenizer(",");
        String csvOriginalRow = row.getValue("full_row_content");
        FieldSet tokensFromCsvRow = csvTokenizer.tokenize(csvOriginalRow);

        // Maps the error columns to their column positions in the source file.
        List<Integer> sourceFileWithErrors = new ArrayList<>();
        // Error columns are record column indices. Each one is mapped through its holder's numeric
        // source field name to a zero-based token position. Example: error column 2 whose holder's
        // source name is "5" highlights the sixth token. Non-numeric entries such as column names,
        // and holders without a numeric source name, are not highlighted.
        if (errorColumns != null) {
            for (Object object : errorColumns) {
                if (NumberUtils.isCreatable(object.toString())) {
                    Integer rowInImportDataRecord = Integer.parseInt(object.toString());
                    ImportValueHolder holderByColumnIndex = row.getHolderByColumnIndex(rowInImportDataRecord);
                    if (holderByColumnIndex != null && NumberUtils.isCreatable(holderByColumnIndex.getFieldNameInSource())) {
                        Integer rowInSourceFile = Integer.parseInt(holderByColumnIndex.getFieldNameInSource());
                        sourceFileWithErrors.add(rowInSourceFile);
                    }
                }
            }
        }

        String[] values = tokensFromCsvRow.getValues();
        // Tokens are written in file order joined by ", ", so a source line "a,b" comes out as "a,
        // b".
        for (int index = 0; index < values.length; index++) {
            String value = values[index];
            if (sourceFileWithErrors.contains(index)) {
                errorRow.append(BOLD_TAG);
                errorRow.append(value);
                if (errorMessage != null && !errorMessage.equals("")) {
                    errorRow.append("-");
                    errorRow.append(errorMessage);
                }
                errorRow.append(END_BOLD_TAG);
            } else {
                errorRow.append(value);
            }
            errorRow.append(COLUMN_SEPARATOR);
        }

        if (errorRow.length() > 0) {
            // removes last separator
            errorRow.delete(errorRow.length() - 2, errorRow.length());
        }
        return errorRow.toString();
    }

    /**
     * Gets the external mapping definition version.
     *
     * @param importOperation
     *            the import operation
     * @return the external mapping definition version
     */
    @SuppressWarnings("unused")
    private ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion(ImportOperation importOperation) {
        return (ExternalMappingDefinitionVersion) _containerDefinitionService
                .findActiveVersionByDefinitionId(importOperation.getExternalMappingDefinition().getId());
    }

    /**
     * This method prepares the CSV format, commas separating each value, and
     * puts between tags the problematics values.
     *
     * @param errorMessage
     *            the error message
     * @param row
     *            the row
     * @param errorColumn
     *            the error column
     * @param passwordColumn
     *            the password column
     * @return the string
     */
    public String formatErrorLine(String errorMessage, Map<String, Object> row, Integer errorColumn, int passwordColumn) {
        StringBuilder errorRow = new StringBuilder();

        // Columns are read by the keys "0" to size-1. With keys "0" and "2" the size is 2, so "1"
        // prints as empty text and "2" is not printed.
        for (int columnIndex = 0; columnIndex < row.size(); columnIndex++) {
            Object column = row.get(String.valueOf(columnIndex));
            if (column == null) {
                column = "";
            }

            // The password column shows "****" unless it is the error column, in which case the
            // error message takes its place, so its content is never written.
            if (columnIndex == passwordColumn) {
                if (errorColumn != null && passwordColumn == errorColumn) {
                    // If error belongs to password column, then an explain text
                    // is included instead of the content.
                    errorRow.append(BOLD_TAG).append(errorMessage).append(END_BOLD_TAG);
                } else {
                    errorRow.append(PASSWORD_FIELD);
                }
            } else {
                // The failing column shows the text passed in, not the cell content. The callers
                // above pass the cell value, or ERROR for an empty cell. Example:
                // {"0":"jdoe","1":"secret","2":""} with error column 2, password column 1 and
                // message ERROR gives "jdoe, ****, <b>[ERROR]</b>".
                if (errorColumn != null && columnIndex == errorColumn) {
                    errorRow.append(BOLD_TAG).append(errorMessage).append(END_BOLD_TAG);
                } else {
                    errorRow.append(column);
                }
            }
            errorRow.append(COLUMN_SEPARATOR);
        }
        if (errorRow.length() > 0) {
            // removes last separator
            errorRow.delete(errorRow.length() - 2, errorRow.length());
        }
        return errorRow.toString();
    }


    /**
     * Gets the import user error field.
     *
     * @param exception
     *            the exception
     * @return the import user error field
     */
    public String getImportUserErrorField(UserManagementServiceException exception) {
        // The language, date format and timezone codes, and any unlisted code, are not tied to one
        // column and return this empty string.
        String emptyField = "";
        // Each user management code maps to the external column it concerns. Keep this list
        // aligned with getErrorMessageCode(UserManagementServiceException).
        if (exception.getErrorCode() == UserManagementErrorCode.LOGIN_NOT_UNIQUE) {
            return ImportUserAgentSchemaEnum.USERID.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.LANGUAGE_IS_EMPTY) {
            return emptyField;
        }
        if (exception.getErrorCode() == UserManagementErrorCode.DATEFORMAT_IS_EMPTY) {
            return emptyField;
        }
        if (exception.getErrorCode() == UserManagementErrorCode.TIMEZONE_IS_EMPTY) {
            return emptyField;
        }
        if (exception.getErrorCode() == UserManagementErrorCode.PRIMARY_EMAIL_IS_EMPTY) {
            return ImportUserAgentSchemaEnum.EMAIL.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.WORKSPACE_PROFILE_CONTAINER_ROLE_UNDEFINED) {
            return ImportUserAgentSchemaEnum.WORKSPACES.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.WORKSPACE_PROFILE_ROLE_INCORRECT) {
            return ImportUserAgentSchemaEnum.WORKSPACES.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.ROLE_TYPE_DISALLOWED) {
            return ImportUserAgentSchemaEnum.ROLES.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.LOGIN_ID_IS_EMPTY) {
            return ImportUserAgentSchemaEnum.USERID.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.USER_NAME_IS_EMPTY) {
            return ImportUserAgentSchemaEnum.NAME.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.PASSWORD_IS_EMPTY) {
            return ImportUserAgentSchemaEnum.PASSWORD.getExternalName();
        }
        if (exception.getErrorCode() == UserManagementErrorCode.PRIMARY_EMAIL_INVALID) {
            return ImportUserAgentSchemaEnum.EMAIL.getExternalName();
        }
        return emptyField;
    }


    /**
     * Gets the error message code.
     *
     * @param errorMessage
     *            the error message
     * @return the error message code
     */
    public String getErrorMessageCode(String errorMessage) {
        // Checks run in order and the first case-sensitive substring match wins, so a message
        // containing both "empty" and "too large" gives MISSING_VALUE. Note that "more than" maps
        // to MIN_LENGTH and "less than" to MAX_LENGTH. A message matching nothing gives
        // INVALID_ARGUMENT. errorMessage must not be null.
        if (errorMessage.contains(EMPTY)) {
            return ImportingServiceErrorCode.MISSING_VALUE.getCode();
        } else if (errorMessage.contains(TOO_SMALL)) {
            return ImportingServiceErrorCode.MIN_VALUE.getCode();
        } else if (errorMessage.contains(TOO_LARGE)) {
            return ImportingServiceErrorCode.MAX_VALUE.getCode();
        } else if (errorMessage.contains(MORE_THAN)) {
            return ImportingServiceErrorCode.MIN_LENGTH.getCode();
        } else if (errorMessage.contains(LESS_THAN)) {
            return ImportingServiceErrorCode.MAX_LENGTH.getCode();
        } else if (errorMessage.contains(NOT_MATCH)) {
            return ImportingServiceErrorCode.WRONG_VALUE.getCode();
        } else if (errorMessage.contains(ALLOWED_STATES)) {
            return ImportingServiceErrorCode.NO_ALLOWED_STATUS.getCode();
        } else if (errorMessage.contains(ImportingServiceErrorCode.SUBMITTER_USER_NOT_FOUND.getDefaultMessage())) {
            return ImportingServiceErrorCode.SUBMITTER_USER_NOT_FOUND.getCode();
        } else if (errorMessage.contains(ImportingServiceErrorCode.ERROR_SAVING_IMPORTED_DYNAMIC_ITEM.getDefaultMessage())) {
            return ImportingServiceErrorCode.ERROR_SAVING_IMPORTED_DYNAMIC_ITEM.getCode();
        } else if (errorMessage.contains(ImportingServiceErrorCode.LINKED_CONTACT_NOT_FOUND.getDefaultMessage())) {
            return ImportingServiceErrorCode.LINKED_CONTACT_NOT_FOUND.getCode();
        } else if (errorMessage.contains(ImportingServiceErrorCode.ASSIGNEE_USER_NOT_FOUND.getDefaultMessage())) {
            return ImportingServiceErrorCode.ASSIGNEE_USER_NOT_FOUND.getCode();
        } else {
            return ImportingServiceErrorCode.INVALID_ARGUMENT.getCode();
        }
    }

    /**
     * Gets the error message code.
     *
     * @param exception
     *            the exception
     * @return the error message code
     */
    public String getErrorMessageCode(UserManagementServiceException exception) {
        // The empty login, name, password and email codes all become MISSING_VALUE, while
        // language, date format and timezone keep their own codes. Both workspace role errors give
        // NO_VALID_ROLE_FOR_WORKSPACE.
        if (exception.getErrorCode() == UserManagementErrorCode.LOGIN_NOT_UNIQUE) {
            return ImportingServiceErrorCode.LOGIN_NOT_UNIQUE.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.LANGUAGE_IS_EMPTY) {
            return ImportingServiceErrorCode.LANGUAGE_IS_EMPTY.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.DATEFORMAT_IS_EMPTY) {
            return ImportingServiceErrorCode.DATEFORMAT_IS_EMPTY.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.TIMEZONE_IS_EMPTY) {
            return ImportingServiceErrorCode.TIMEZONE_IS_EMPTY.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.PRIMARY_EMAIL_IS_EMPTY) {
            return ImportingServiceErrorCode.MISSING_VALUE.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.WORKSPACE_PROFILE_CONTAINER_ROLE_UNDEFINED) {
            return ImportingServiceErrorCode.NO_VALID_ROLE_FOR_WORKSPACE.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.WORKSPACE_PROFILE_ROLE_INCORRECT) {
            return ImportingServiceErrorCode.NO_VALID_ROLE_FOR_WORKSPACE.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.ROLE_TYPE_DISALLOWED) {
            return ImportingServiceErrorCode.ROLE_TYPE_DISALLOWED.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.LOGIN_ID_IS_EMPTY) {
            return ImportingServiceErrorCode.MISSING_VALUE.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.USER_NAME_IS_EMPTY) {
            return ImportingServiceErrorCode.MISSING_VALUE.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.PASSWORD_IS_EMPTY) {
            return ImportingServiceErrorCode.MISSING_VALUE.getCode();
        } else if (exception.getErrorCode() == UserManagementErrorCode.PRIMARY_EMAIL_INVALID) {
            return ImportingServiceErrorCode.PRIMARY_EMAIL_INVALID.getCode();
        } else {
            return ImportingServiceErrorCode.INVALID_ARGUMENT.getCode();
        }
    }

    /**
     * Gets the import data record from processed item.
     *
     * @param row
     *            the row
     * @return the import data record from processed item
     */
    public ImportDataRecord getImportDataRecordFromProcessedItem(Object row) {
        ImportDataRecord importDataRecord = null;

        if (row instanceof ImportDataRecord) {
            importDataRecord = (ImportDataRecord) row;
        } else if (row instanceof RelationshipExternalObject) {
            RelationshipExternalObject relationshipExternalObject = (RelationshipExternalObject) row;
            // A relationship row yields its own import data record, not its from or to record. Any
            // other type throws UNEXPECTED_ERROR.
            importDataRecord = relationshipExternalObject.getImportDataRecord();
        } else {
            throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR,
                    "Cannot find the import data record object from class=" + row.getClass().toString());
        }
        return importDataRecord;
    }
}
