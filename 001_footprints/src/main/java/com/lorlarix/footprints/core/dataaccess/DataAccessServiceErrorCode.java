/*
 * Defines the data access error codes as static constants of this class, each tagged with a code
 * string and a default message whose numbered placeholders are filled from the parameters given to
 * DataAccessServiceException. The private constructor keeps these constants the only instances, so
 * code can compare them by identity. Code strings run in sequence from Core.DataAccess.001 to 021,
 * and a new constant takes the next number.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes for Data Access service.
 * 
 */
@SuppressWarnings("unused")
public final class DataAccessServiceErrorCode extends ErrorCode {

    /**
     * Java serialization version identifier; changing it breaks deserialization of error codes
     * serialized earlier.
     */
    private static final long serialVersionUID = 4197455670530150848L;

    @ErrorCodeValue(code = "Core.DataAccess.001", defaultMessage = "Domain object not found.")
    public static final DataAccessServiceErrorCode DOMAIN_OBJECT_NOT_FOUND = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.002", defaultMessage = "Publish is allowed/permitted on Fixed Objects.")
    public static final DataAccessServiceErrorCode PUBLISH_ALLOWED_ON_FIXED_OBJECTS = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.003", defaultMessage = "Could not create session factory.")
    public static final DataAccessServiceErrorCode SESSION_FACTORY_CREATE_EXCEPTION = new DataAccessServiceErrorCode();

    /**
     * One parameter: the property name that lacked a value.
     */
    @ErrorCodeValue(code = "Core.DataAccess.004", defaultMessage = "Value is required for {0} property.")
    public static final DataAccessServiceErrorCode VALUE_MISSING_FOR_PROPERTY = new DataAccessServiceErrorCode();

    /**
     * Parameters go in the order value, limit, property; for example value "abcdef", limit 5 and
     * property "name" read as "Value: abcdef should be shorter than: 5 for name property."
     */
    @ErrorCodeValue(code = "Core.DataAccess.005", defaultMessage = "Value: {0} should be shorter than: {1} for {2} property.")
    public static final DataAccessServiceErrorCode VALUE_MAXLENGTH_EXCEEDED_FOR_PROPERTY = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.006", defaultMessage = "SQL Exception when executing database statement: {0}.")
    public static final DataAccessServiceErrorCode SQL_EXCEPTION_DURING_DB_STATEMENT_EXECUTION = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.007", defaultMessage = "SQL template property not defined for: {0}.")
    public static final DataAccessServiceErrorCode SQL_TEMPLATE_NOT_FOUND = new DataAccessServiceErrorCode();

    /**
     * The message is two string literals joined with +, which Java folds into one constant, so it
     * stays valid as an annotation value; its three parameters are schema name, table name and
     * dialect, in that order.
     */
    @ErrorCodeValue(code = "Core.DataAccess.008", defaultMessage = "SQL Exception during ID generation. "
             + "SchemaName = {0}, TableName = {1}, Dialect = {2}.")
    public static final DataAccessServiceErrorCode SQL_EXCEPTION_DURING_ID_GENERATION = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.009", defaultMessage = "SQL Exception while retrieving hibernate dialect.")
    public static final DataAccessServiceErrorCode SQL_EXCEPTION = new DataAccessServiceErrorCode();

    /**
     * Two parameters: the table name, then the alias already used in the From clause.
     */
    @ErrorCodeValue(code = "Core.DataAccess.010", defaultMessage = "Table {0} with alias {1} already exists in the From clause.")
    public static final DataAccessServiceErrorCode TABLE_EXISTS_IN_FROM_CLAUSE = new DataAccessServiceErrorCode();

    /**
     * Column name comes first and table name second, the reverse of the table error above.
     */
    @ErrorCodeValue(code = "Core.DataAccess.011", defaultMessage = "SQL column {0} for table {1} already exists in selection clause.")
    public static final DataAccessServiceErrorCode COLUMN_EXISTS_IN_SELECTION_CLAUSE = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.012", defaultMessage = "SQL function '{0}' is not supported.")
    public static final DataAccessServiceErrorCode FUNCTION_IS_NOT_SUPPORTED = new DataAccessServiceErrorCode();

    /**
     * {0} names the missing value and {1} the condition it belongs to.
     */
    @ErrorCodeValue(code = "Core.DataAccess.013", defaultMessage = "{0} value should be specified for {1} condition.")
    public static final DataAccessServiceErrorCode VALUE_IS_NOT_SPECIFIED_FOR_CONDITION = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.014", defaultMessage = "Table specification for name: '{0}' does not exist.")
    public static final DataAccessServiceErrorCode TABLE_SPECIFICATION_DOES_NOT_EXIST = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.015", defaultMessage = "Cannot insert or update duplicate key.")
    public static final DataAccessServiceErrorCode DUPLICATE_KEY = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.016", defaultMessage = "NOT NULL constraint violation.")
    public static final DataAccessServiceErrorCode NOT_NULL_CONSTRAINT_VIOLATION = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.017", defaultMessage = "Could not complete current transaction.")
    public static final DataAccessServiceErrorCode TRANSACTION_FAILURE = new DataAccessServiceErrorCode();

    @ErrorCodeValue(code = "Core.DataAccess.018", defaultMessage = "Could not roll back current transaction.")
    public static final DataAccessServiceErrorCode TRANSACTION_ROLLBACK_FAILURE = new DataAccessServiceErrorCode();

    /**
     * Takes the named query and the execution criteria, with the criteria filling {1} as text.
     */
    @ErrorCodeValue(code = "Core.DataAccess.019", defaultMessage = "Query returned unexpected non-unique result. Named query: {0}, execution Criteria={1}.")
    public static final DataAccessServiceErrorCode NON_UNIQUE_QUERY_RESULT = new DataAccessServiceErrorCode();

    /**
     * Needs five parameters in this order: from definition ID, from dynamic item ID, to definition
     * ID, to dynamic item ID, link type ID.
     */
    @ErrorCodeValue(code = "Core.DataAccess.020", defaultMessage = "Link item relationship is not unique in table item_reln for " +
                                                                   "fromDefinitionId = {0},  fromDynamicItemId = {1}, toDefinitionId = {2}, toDynamicItemId = {3}, linkTypeId = {4}.")
    public static final DataAccessServiceErrorCode NON_UNIQUE_LINK_ITEM_RESULT = new DataAccessServiceErrorCode();

    /**
     * First parameter is the user ID, second the container ID.
     */
    @ErrorCodeValue(code = "Core.DataAccess.021", defaultMessage = "Duplicate user profiles found for user ID={0} in container ID={1}.")
    public static final DataAccessServiceErrorCode MULTIPLE_USER_PROFILES_FOUND = new DataAccessServiceErrorCode();

    /**
     * Private constructor - new instances should be constructed using static instances set up by this class.
     */
    private DataAccessServiceErrorCode() {
        // Intentionally empty
    }
}
