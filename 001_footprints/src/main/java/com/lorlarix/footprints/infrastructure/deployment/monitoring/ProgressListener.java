package com.lorlarix.footprints.infrastructure.deployment.monitoring;

/**
 * The Interface ProgressListener defines the basic functionality
 * to be provided by classes capable of listening to
 * ProgressEvent.
 *
 * @see ProgressEvent
 */


public interface ProgressListener {
   
    /**
     * The event is mutable, so a listener can record a cancel request on it.
     */
    void handleProgressEvent(ProgressEvent event);
}
