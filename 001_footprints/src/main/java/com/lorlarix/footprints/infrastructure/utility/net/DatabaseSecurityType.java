package com.lorlarix.footprints.infrastructure.utility.net;

import java.util.HashMap;
import java.util.Map;

/**
 * This enumeration manages the types of security that an external database connector can use to
 * connect to the database.
 */
public enum DatabaseSecurityType {
    NONE("NONE"),
    REQUIRE("REQUIRE"),
    AUTHENTICATE("AUTHENTICATE");

    private String _typeName;

    /**
     * Get the name of the security type that uniquely identifies the security type.
     *
     * @return The name of the security type.
     */
    public String getTypeName() {
        return _typeName;
    }

    private DatabaseSecurityType(String typeName) {
        _typeName = typeName;
    }

    private static final Map<String, DatabaseSecurityType> EXTERNAL_DATABASE_SECURITY_TYPES_BY_NAME = new HashMap<>();
    static {
        for (DatabaseSecurityType type : values()) {
            EXTERNAL_DATABASE_SECURITY_TYPES_BY_NAME.put(type.getTypeName(), type);
        }
    }

    /**
     * Get the security type enumeration that is identified by the security name.
     * 
     * @param securityTypeName The name of the security type.
     * @return The enumeration that the identifies the security type by the security type name.
     */
    public static DatabaseSecurityType getExternalDatabaseSecurityTypeEnum(String securityTypeName) {
        return EXTERNAL_DATABASE_SECURITY_TYPES_BY_NAME.get(securityTypeName);
    }
}
