package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * WindowsEventCategoryRequest  
 * Request object for listing of all windows event categories
 * 
 */
public class WindowsEventCategoryRequest extends DirectActionRequest {

    /**
     * Adds no fields; the target device and session come only from the inherited ones.
     */
    private static final long serialVersionUID = 8119159914895931517L;

}
