package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

/**
 * Maps a one-letter type code to the column that stores values of that type.
 */
public enum SettingType {
    /**
     * Setting of type string. 
     */
    STRING("S", "string_val"), 
    
    /**
     * Setting of type long. 
     */
    LONG("L", "long_val"), 

    /**
     * Setting of type text. 
     */
    TEXT("T", "text_val"), 

    /**
     * Setting of type boolean. 
     */
    BOOLEAN("B", "boolean_val"), 

    /**
     * Setting of type int. 
     */
    INT("I", "int_val"), 

    /**
     * Setting of type date. 
     */
    DATE("D", "date_val"), 

    /**
     * Setting of type real. 
     */
    REAL("R", "real_val"); 
    
    public String getColumnName() {
        return _columnName;
    }

    /**
     * Returns null when no code matches. The whole string must equal a code, case-sensitively, so
     * "s" finds nothing. A null type throws NullPointerException.
     */
    public static String getColumnName(String type) {
        for (SettingType settingType: SettingType.values()) {
            if (settingType.matches(type)) {
                return settingType.getColumnName();
            } // if
        } //for
        return null;
    }

    private boolean matches(String type) {
        return type.matches(_type);
    }
    private final String _type;
    private final String _columnName;

    SettingType(String type, String columnName) {
        _type = type;
        _columnName = columnName;
    }
} //enum
