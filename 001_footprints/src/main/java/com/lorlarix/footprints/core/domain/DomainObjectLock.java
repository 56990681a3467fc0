/*
 * Describes a lock on one target, identified by a parent ID and a child ID, along with who holds
 * it, their session token, user ID and creation time. Subclasses report the lock type. Equality
 * and hashing look only at the two target IDs, so locks on the same target compare equal whatever
 * their holder, session or date.
 */
package com.lorlarix.footprints.core.domain;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public abstract class DomainObjectLock implements Serializable {

	private static final long serialVersionUID = 1834304799224189290L;

	private Long _id;
	private String _sessionToken;
	private String _lockedBy;
	private Long _userId;
	private DateTime _createDate;
	private Long _targetParentId;
	private Long _targetChildId;
	private String _targetDisplayName;

	public String getTargetDisplayName() {
		return _targetDisplayName;
	}

	/**
	 * Null is ignored and leaves the previous name in place; otherwise every underscore becomes a
	 * space, e.g. "My_Open_Item" becomes "My Open Item".
	 */
	public void setTargetDisplayName(String targetDisplayName) {

		if (targetDisplayName != null) {
			this._targetDisplayName = StringUtils.replaceEach(
					targetDisplayName,
					new String[] { "_" },
					new String[] { " " });
		}
	}

	public abstract LockType getLockType();

	public Long getTargetParentId() {
		return _targetParentId;
	}

	protected void setTargetParentId(Long targetParentId) {
		this._targetParentId = targetParentId;
	}

	public Long getTargetChildId() {
		return _targetChildId;
	}

	protected void setTargetChildId(Long targetChildId) {
		this._targetChildId = targetChildId;
	}

	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public String getSessionToken() {
		return _sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this._sessionToken = sessionToken;
	}

	public String getLockedBy() {
		return _lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this._lockedBy = lockedBy;
	}

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long userId) {
		this._userId = userId;
	}

	public DateTime getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(DateTime createDate) {
		this._createDate = createDate;
	}

	public DomainObjectLock() {

		// Intentionally blank
	}

	public DomainObjectLock(Long targetParentId, Long targetChildId, String targetDisplayName) {
		this._targetParentId = targetParentId;
		this._targetChildId = targetChildId;

		// Goes through the setter so the constructor applies the same null and underscore
		// handling.
		setTargetDisplayName(targetDisplayName);
	}

	public DomainObjectLock(Long targetParentId, LockType lockType, String targetDisplayName) {
		this._targetParentId = targetParentId;

		// A null type makes Validate.notNull throw NullPointerException with this message, after
		// the parent ID is set but before any child ID is.
		Validate.notNull(lockType, "lock type is null");

		this._targetChildId = lockType.getId();

		setTargetDisplayName(targetDisplayName);
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(_targetChildId)
		.append(_targetParentId)
		.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {

		// Accepts any DomainObjectLock subclass and compares only the target child and parent IDs.
		return this == obj || obj instanceof DomainObjectLock && equals((DomainObjectLock) obj);
	}

	private boolean equals(DomainObjectLock object) {

		return new EqualsBuilder()
		.append(_targetChildId, object._targetChildId)
		.append(_targetParentId, object._targetParentId)
		.isEquals();
	}
}
