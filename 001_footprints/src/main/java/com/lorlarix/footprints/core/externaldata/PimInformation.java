package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * Basic Information for a Synchronized Record like Calendar Appointment and PIM Records. 
 */
public class PimInformation implements DomainObject {
	private static final long serialVersionUID = -4608718795104519899L;

	/**
	 * The id is a boxed Long and is null until assigned.
	 */
	private Long _id;
	private String _externalId;
	private String _changeKey;
	/**
	 * The user id is a primitive long, so an unset value reads as 0, not null, and 0 cannot be
	 * told apart from "never set".
	 */
	private long _userId;

	/**
	 * Gets the id.
	 * 
	 * @return the id.
	 */
	@Override
	public Long getId() {
		return _id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id the id.
	 */
	public void setId(Long id) {
		_id = id;
	}

	/**
	 * Gets the external id.
	 * 
	 * @return the external id.
	 */
	public String getExternalId() {
		return _externalId;
	}

	/**
	 * Sets the external id.
	 * 
	 * @param externalId the external id.
	 */
	public void setExternalId(String externalId) {
		_externalId = externalId;
	}

	/**
	 * Gets the change key.
	 * 
	 * @return the change key.
	 */
	public String getChangeKey() {
		return _changeKey;
	}

	/**
	 * Sets the change key.
	 * 
	 * @param changeKey the change key.
	 */
	public void setChangeKey(String changeKey) {
		_changeKey = changeKey;
	}

	/**
	 * Gets the user id.
	 * 
	 * @return the user id.
	 */
	public long getUserId() {
		return _userId;
	}

	/**
	 * Sets the user id.
	 * 
	 * @param userId the user id.
	 */
	public void setUserId(long userId) {
		_userId = userId;
	}
}
