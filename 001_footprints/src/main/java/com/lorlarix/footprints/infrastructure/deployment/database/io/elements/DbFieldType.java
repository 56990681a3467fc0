/*
 * Names each supported column kind, maps JDBC type codes and case-insensitive names to it, and
 * creates the matching field object. DbFieldInfo.setJdbcType looks up the type here, and
 * DbFieldFactory calls newField to get an empty field before filling it. Both lookup maps are
 * built once in the static block from the constants' own names and JDBC code arrays.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.deployment.database.JdbcConstants;

import java.util.HashMap;
import java.util.Map;

public enum DbFieldType {
    
    BOOLEAN("Boolean", JdbcConstants.DBFIELDS_BOOLEAN) {
        @Override
        DbField newField() { return new DbFieldBoolean(); }
    },
    
    INTEGER("Integer", JdbcConstants.DBFIELDS_INTEGER) {
        @Override
        DbField newField() { return new DbFieldInteger(); }
    },

    LONG("BigInt", JdbcConstants.DBFIELDS_LONG) {
        @Override
        DbField newField() { return new DbFieldLong(); }
    },
    
    BIGDECIMAL("BigDecimal", JdbcConstants.DBFIELDS_BIGDECIMAL) {
        @Override
        DbField newField() { return new DbFieldBigDecimal(); }
    },

    STRING("String", JdbcConstants.DBFIELDS_STRING) {
        @Override
        DbField newField() { return new DbFieldString(); }
    },

    TIMESTAMP("TimeStamp", JdbcConstants.DBFIELDS_TIMESTAMP) {
        @Override
        DbField newField() { return new DbFieldTimeStamp(); }
    },

    DATE("Date", JdbcConstants.DBFIELDS_DATE) {
        @Override
        DbField newField() { return new DbFieldDate(); }
    },

    BLOB("Blob", JdbcConstants.DBFIELDS_BLOB) {
        @Override
        DbField newField() { return new DbFieldBlob(); }
    },
    
    BINARY("Binary", JdbcConstants.DBFIELDS_BINARY) {
        @Override
        DbField newField() { return new DbFieldBinary(); }
    };

    private static final Map<Integer, DbFieldType> TYPE_BY_JDBC_TYPE;
    private static final Map<String, DbFieldType> TYPE_BY_NAME;

    static {
        TYPE_BY_JDBC_TYPE = new HashMap<>();
        TYPE_BY_NAME = new HashMap<>();
        // Enum constants are created before this block runs, so values() already holds them all,
        // in declaration order.
        for (DbFieldType ft : values()) {
            // Keys are lower-cased, e.g. LONG is stored under "bigint", matching the lower-casing
            // in fromName.
            TYPE_BY_NAME.put(ft.getName().toLowerCase(), ft);
            for (int jdbcType : ft.getJdbcTypes()) {
                // If a JDBC code appears in the arrays of two constants, the one declared later
                // replaces the earlier entry.
                TYPE_BY_JDBC_TYPE.put(jdbcType, ft);
            }
        }
    }

    private final String _name;
    private final int[] _jdbcTypes;

    String getName() { return _name; }
    
    int[] getJdbcTypes() { return _jdbcTypes; }    
    
    DbFieldType(String name, int[] jdbcTypes) {
        _name = name;
        _jdbcTypes = jdbcTypes;
    }
    
    /**
     * Each constant overrides this to return a new, empty field, so callers never share a field
     * instance.
     */
    abstract DbField newField();

    @Override
    public String toString() {
        // Returns the display name rather than the constant name, e.g. "BigInt" for LONG;
        // DbFieldFactory error messages show this form.
        return getName();
    }    
    
    /**
     * Return a field type for given name or null if nothing found.
     * @param name
     * @return  Field type or null.
     */
    static DbFieldType fromName(String name) {
        // A null name throws NullPointerException from toLowerCase; an unknown name returns null.
        return TYPE_BY_NAME.get(name.toLowerCase());
    }    
    
    /**
     * Return the field type mapped to the given JDBC type.
     * @param jdbcType
     * @return  DbFieldType or null.
     */
    static DbFieldType fromJdbcType(int jdbcType) {
        return TYPE_BY_JDBC_TYPE.get(jdbcType);
    }
    
}
