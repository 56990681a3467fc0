package com.lorlarix.footprints.core.domain.core;

/**
 * The list types of the configuration list.
 * 
 */
public enum ConfigurationListType {

    /**
     * Custom list
     */
    CUSTOM("CUSTOM", "Custom"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * XList contain X values
     */
    X_LIST("X_LIST", "X List"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * XYList contains X and/or Y value
     */
    XY_LIST("XY_LIST", "XY List"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The first constructor argument, which for every constant here matches name().
     */
    private final String _name;

    private long _resourceId;

    private String _description;

    private long _nameResourceId;

    private long _descriptionResourceId;

    /**
     * The list type, together with the id, defines equality of ConfigurationAllowedValuesList.
     */
    private ConfigurationListType(String name, String description) {
        _name = name;
        _description = description;
    }

    public String getName() {
        return _name;
    }

    /**
     * Boxed from a primitive long, so this never returns null.
     */
    public Long getResourceId() {
        return _resourceId;
    }

    public String getDescription() {
        return _description;
    }

    public Long getNameResourceId() {
        return _nameResourceId;
    }

    public Long getDescriptionResourceId() {
        return _descriptionResourceId;
    }

}
