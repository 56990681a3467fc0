package com.lorlarix.footprints.business.businessprocess;

/**
 * State of a business process creation, as reported to a {@link BusinessProcessCreationStatusEvent}.
 */
public enum BusinessProcessCreationStatus {
	CREATION_INPROGRESS, FINISHED_SUCCESS, FINISHED_ERROR
}
