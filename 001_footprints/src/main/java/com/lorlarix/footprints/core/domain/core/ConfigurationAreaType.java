/*
 * Fixed set of configuration areas, each carrying a code string and a readable label passed
 * through the private constructor.
 */
package com.lorlarix.footprints.core.domain.core;

/**
 * Configuration Area Types
 * 
 */
public enum ConfigurationAreaType {

    /**
     * Application
     */
    APPLICATION("APPLICATION", "Application"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Business
     */
    BUSINESS("BUSINESS", "Business"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Core
     */
    CORE("CORE", "Core"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Deployment
     */
    DEPLOYMENT("DEPLOYMENT", "Deployment"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Infrastructure
     */
    INFRASTRUCTURE("INFRASTRUCTURE", "Infrastructure"), //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Tools
     */
    TOOL("TOOL", "Tool"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * For each constant the code string equals the constant's own name, so the two stay in step
     * only if both are edited together.
     */
    private final String _name;

    private long _resourceId;

    private String _description;

    private long _nameResourceId;

    private long _descriptionResourceId;

    private ConfigurationAreaType(String name, String description) {
        _name = name;
        _description = description;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns the primitive field boxed into a Long, so the result is never null.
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
