/*
 * Mutable carrier of a completion value, an optional description and a cancel flag. Every field
 * has a setter, so a receiver can change the object the sender still holds, including the cancel
 * flag.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring;

public class ProgressEvent {
    
    private float _progress;
    private String _description;
    
    private boolean _cancelRequested;
    
    
    public float getProgress() {
        
        return _progress;
    }
    
    public void setProgress(float progress) {
        
        _progress = progress;
    }
    
    public String getDescription() {
        
        return _description;
    }
    
    public void setDescription(String description) {
        
        _description = description;
    }
    
    public boolean getCancelRequested() {
        
        return _cancelRequested;
    }
    
    public void setCancelRequested(boolean cancelRequested) {
        
        _cancelRequested = cancelRequested;
    }
    
    /**
     * Leaves the description null and the cancel flag false.
     */
    public ProgressEvent(float progress) {
        
        _progress = progress;
    }
    
    public ProgressEvent(String description, float progress) {
        
        _description = description;
        _progress = progress;
    }
}
