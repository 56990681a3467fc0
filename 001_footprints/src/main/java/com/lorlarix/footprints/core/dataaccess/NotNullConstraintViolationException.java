package com.lorlarix.footprints.core.dataaccess;

/**
 * Signals that an operation on the domain object that was saved
 * cannot be permitted because it violates not null
 * constraints defined in the storage implementation,
 */
public class NotNullConstraintViolationException extends DataAccessServiceException {

    private static final long serialVersionUID = -6699249889601939421L;

    private final String _schemaName;

    private final String _tableName;

    private final String _columnName;

    /**
     * The id of the item definition where the exception occurred for reporting purposes
     */
    private final Long _itemDefinitionId;

    /**
     * @return the id of the DataStructureDefinition where the constraint violation occurred. <code>null</code> if violation has occurred on a normalized table.
     */
    public Long getItemDefinitionId() {
        return _itemDefinitionId;
    }

    public String getSchemaName() {
        return _schemaName;
    }

    public String getTableName() {
        return _tableName;
    }

    public String getColumnName() {
        return _columnName;
    }

    /**
     * @param schemaName the name of the schema in which the violation occurred
     * @param tableName the name of the table in which a not null constraint violation occurred
     * @param columnName the name of the column which caused the not null constraint violation
     * @param itemDefinitionId the ID of the DataStructureDefinition being saved - <code>null</code> if saving a normalized table
     * @param throwable
     */
    public NotNullConstraintViolationException(String schemaName, String tableName, String columnName, Long itemDefinitionId, Throwable throwable) {
        // The error code is always NOT_NULL_CONSTRAINT_VIOLATION. Schema, table and column names
        // are stored unchecked, so a null passes through when the storage error did not name one.
        // Handlers reading them must allow for null, as they must for itemDefinitionId.
        super(DataAccessServiceErrorCode.NOT_NULL_CONSTRAINT_VIOLATION, throwable);
        _schemaName = schemaName;
        _tableName = tableName;
        _columnName = columnName;
        _itemDefinitionId = itemDefinitionId;
    }
}
