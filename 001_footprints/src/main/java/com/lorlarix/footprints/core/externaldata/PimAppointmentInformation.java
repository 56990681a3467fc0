package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;

/**
 * Information for a Synchronized Calendar Appointment.
 */
public class PimAppointmentInformation extends PimInformation {
	private static final long serialVersionUID = 5966052538662611036L;

	/**
	 * Find by external id query.
	 */
	public static final String FIND_BY_EXTERNAL_ID = "PimAppointmentInformation.findByExternalId";

	/**
	 * Find by internal id query.
	 */
	public static final String FIND_BY_INTERNAL_ID = "PimAppointmentInformation.findByInternalId";

	/**
	 * Find by user id query.
	 */
	public static final String FIND_BY_USER_ID = "PimAppointmentInformation.findByUserId";

	/**
	 * Unlike PimRecordInformation, the internal id here is a String and there is no item
	 * definition id. The query names above carry this class name as a prefix, so they stay
	 * distinct from PimRecordInformation's queries of the same kind.
	 */
	private String _internalId;
	private NoteItem _noteItem;

	/**
	 * Gets the internal id.
	 * 
	 * @return the internal id.
	 */
	public String getInternalId() {
		return _internalId;
	}

	/**
	 * Sets the internal id.
	 * 
	 * @param internalId the internal id.
	 */
	public void setInternalId(String internalId) {
		_internalId = internalId;
	}

	/**
	 * Gets the note item.
	 * 
	 * @return the note item.
	 */
	public NoteItem getNoteItem() {
		return _noteItem;
	}

	/**
	 * Sets the note item.
	 * 
	 * @param noteItem the note item.
	 */
	public void setNoteItem(NoteItem noteItem) {
		_noteItem = noteItem;
	}
}
