package com.lorlarix.footprints.business.businessprocess;

/**
 * Receives progress of a business process creation.
 */
public interface BusinessProcessCreationStatusEvent {

	void onBusinessProcessCreationStatusUpdate(long percentComplete, String statusMessage, BusinessProcessCreationStatus status);

}
