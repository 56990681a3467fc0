package com.lorlarix.footprints.core.dataaccess;

/**
 * Signals that an operation on the domain object that was saved
 * cannot be permitted because it violates a unique constraint
 * defined in the storage implementation.
 * 
 */
public class UniqueConstraintViolationException extends DataAccessServiceException {
    
	private static final long serialVersionUID = -4425793143080918436L;
	
	private final String _schemaName;
	
	private final String _tableName;

	private final String _columnName;

	private final String _indexName;

	/**
     * The id of the data structure definition where the exception occurred for reporting purposes
     */
    private final Long _itemDefinitionId;

    /**
     * @return the id of the data structure definition where the constraint violation occurred. <code>null</code> if violation has occurred on a normalized table.
     */
    public Long getItemDefinitionId() {
        return _itemDefinitionId;
    }

	public String getSchemaName() {
		return _schemaName;
	}
	
	/**
     * @return the _tableName
     */
    public String getTableName() {
        return _tableName;
    }
    
    /**
     * @return the _columnName
     */
    public String getColumnName() {
        return _columnName;
    }
    
    /**
     * @return the _indexName
     */
    public String getIndexName() {
        return _indexName;
    }
    
	/**
	 * The error code is always DUPLICATE_KEY. The id argument is stored as itemDefinitionId, and
	 * the location names are stored unchecked, so any of them may be null when storage did not
	 * report it.
	 */
	public UniqueConstraintViolationException(String schemaName, String tableName, String columnName, String indexName, Long dataStructureDefinitionId, Throwable t) {
        super(DataAccessServiceErrorCode.DUPLICATE_KEY, t);
        _schemaName = schemaName;
        _tableName = tableName;
        _columnName = columnName;
        _indexName = indexName;
        _itemDefinitionId = dataStructureDefinitionId;
    }
}
