/*
 * Record of a stored file: its URI string, size, creation and expiration dates, and a deleted
 * flag. Equality and hashing use only the id, URI, creation date and deleted flag, so size and
 * expiration date can differ between equal objects.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.net.URI;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class FileInfo implements DomainObject {

	private static final long serialVersionUID = 55956126730350392L;

	private Long _id;

	private String _uri;

	private long _size;

	private DateTime _createDate;

	private DateTime _expirationDate;

	private Boolean _isDeleted;

	@Override
	public Long getId() {
		return _id;
	}

	/**
	 * Private, so nothing outside this class can assign the id.
	 */
	private void setId(Long id) {
		_id = id;
	}

	public String getUri() {
		return _uri;
	}

	public void setUri(String uri) {
		this._uri = uri;
	}

	/**
	 * Stores the URI's string form. A null URI throws NullPointerException from the toString call.
	 */
	public void setUri(URI uri) {
		setUri(uri.toString());
	}

	public long getSize() {
		return _size;
	}

	public void setSize(long fileSize) {
		this._size = fileSize;
	}

	public DateTime getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(DateTime createDate) {
		this._createDate = createDate;
	}

	public DateTime getExpirationDate() {
		return _expirationDate;
	}

	public void setExpirationDate(DateTime expirationDate) {
		this._expirationDate = expirationDate;
	}

	/**
	 * Returns the Boolean as held, so it is null until setDeleted is called.
	 */
	public Boolean getDeleted() {
		return _isDeleted;
	}

	public void setDeleted(Boolean deleted) {
		this._isDeleted = deleted;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
			.append(_id)
			.append(_uri)
			.append(_createDate)
			.append(_isDeleted)
			.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || ((obj instanceof FileInfo) && equals((FileInfo) obj));
	}

	private boolean equals(FileInfo object) {
		return new EqualsBuilder()
			.append(_id, object._id)
			.append(_uri, object._uri)
			.append(_createDate, object._createDate)
			.append(_isDeleted, object._isDeleted)
			.isEquals();
	}

}
