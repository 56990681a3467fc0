/*
 * Describes a table as a schema-qualified name, an optional alias and a read-uncommitted flag,
 * renders it for FROM clauses, and creates columns bound to itself. Equality goes by the effective
 * alias and the read-uncommitted flag, while hashing uses the alias alone; sets of referenced
 * tables rely on both.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Presents table for FROM/WHERE SQL clauses.
 */
public class Table implements SqlBuilderable {
    
	private final String _name;
    private String _schemaName;
    private final String _alias;
    private boolean _readUncommitted;
    private Long _itemDefinitionVersionId;

    public String getName() {
        return _name;
    }

    public String getAlias() {
        // Without an explicit alias, the full qualified name stands in, so schema core, name items
        // and no alias give core.items for both name and alias.
        if(_alias == null) {
            return _name;
        }
        return _alias;
    }

    public Column getColumn(String columnName){
        // Each call creates a new Column bound to this table.
        return new Column(this, columnName);
    }

    public String getSchemaName() {
        return _schemaName;
    } 
    
    public WildcardColumn getWildcard(){
        return new WildcardColumn(this);
    }

    public Table(String schemaName, String name) {
        this(schemaName, name, null);
    }    
    
    public Table(String schemaName, String name, String alias) {
        String fullName = name;
        
        // An empty or null schema leaves the name unqualified and the schema field null.
        if(StringUtils.isNotEmpty(schemaName)){
            _schemaName = schemaName;
            fullName = schemaName + "." + name;
        }
        
        this._name = fullName;
        this._alias = alias;
        this._readUncommitted = false;
    }

    public Table(String schemaName, String name, String alias, Long itemDefinitionVersionId) {
        this(schemaName, name, alias);
        // Delegation leaves read-uncommitted false.
        this._itemDefinitionVersionId = itemDefinitionVersionId;
    }
    
    public Table(String schemaName, String name, String alias, boolean readUncommitted) {
        String fullName = name;
        
        if(StringUtils.isNotEmpty(schemaName)){
            _schemaName = schemaName;
            fullName = schemaName + "." + name;
        }
        
        this._name = fullName;
        this._alias = alias;
        this._readUncommitted = readUncommitted;
    }
    
    private boolean hasAlias() {
        return _alias != null;
    }
    
    public boolean isUncommitted() {
        return _readUncommitted;
    }

    public Long getItemDefinitionVersionId() {
        return _itemDefinitionVersionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Table that = (Table) o;

        // The hash uses the alias only, so equal tables always share a hash. Two tables with the
        // same alias but different flags are unequal yet share a hash.
        return this.getAlias().equals(that.getAlias()) && this.isUncommitted() == that.isUncommitted();
    }

    @Override
    public int hashCode() {
        return getAlias().hashCode();
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
    	NopUtils.unused(vendor);
        builder.build(getName());
        // Only an explicit alias is written; the fallback alias is not repeated after the name.
        if(hasAlias()) {
            builder.build(' ');
            builder.build(getAlias());
        }
        
        if(isUncommitted()) {
            // Reached only for read-uncommitted tables, where vendor must not be null. Only SQL
            // Server gets a table hint, for example dbo.items i with(NOLOCK).
            switch (vendor) {
                case SQLSERVER:
                    builder.build(" with(NOLOCK)");
                    break;
                default:
                    break;
            }
        }
    }
}
