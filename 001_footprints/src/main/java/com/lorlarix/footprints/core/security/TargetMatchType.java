package com.lorlarix.footprints.core.security;

/**
 * 
 * Types of targets that security is enforced against
 * 
 */
public enum TargetMatchType {
    /**
     * type() numbers are given explicitly, so reordering the constants does not change them.
     */
    SUBJECT(0), RESOURCE(1), ACTION(2);

    private final int _type;

    private TargetMatchType(int type) {
        _type = type;
    }

    public int type() {
        return _type;
    }

}
