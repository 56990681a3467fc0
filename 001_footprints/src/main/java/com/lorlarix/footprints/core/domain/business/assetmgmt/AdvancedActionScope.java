/*
 * Defines three fixed scopes, each carrying a readable description string that getDescription
 * returns unchanged.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

public enum AdvancedActionScope
{
    WORKFLOW_REQUIRED("Workflow Required"),
    
    NO_WORKFLOW("No Workflow"),
    
    ALL_ACTIVE("All Active");
    
    
    /**
     * Set once by the constructor.
     */
    private String _description;
    
    
    private AdvancedActionScope(String description) {
        
        _description = description;
        
    }
    
    
    public String getDescription()
    {
        return _description;
    }
}
