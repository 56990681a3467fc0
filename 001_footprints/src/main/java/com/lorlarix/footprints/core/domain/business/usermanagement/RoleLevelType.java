/*
 * Lists the two role levels, system and container, each with the display name returned by getName.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public enum RoleLevelType {

    ROLE_LEVEL_SYSTEM("System"), ROLE_LEVEL_CONTAINER("Container");
    
    private String _name;

    public String getName() {
        return _name;
    }

    private RoleLevelType(String name) {
        _name = name;
    }    
    
}
