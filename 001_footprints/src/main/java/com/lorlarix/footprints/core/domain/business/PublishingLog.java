/*
 * Summarises one publishing run for a container definition: when it ran, its author name and user
 * id, whether it succeeded, its error and warning counts, and the set of PublishingError entries.
 * This class doesn't derive the counts from the entries; each is set on its own. equals and
 * hashCode use reflection over every field except _id, including the mutable entry set, so adding
 * an entry changes the hash. Don't change a log while it is held in a hash-based collection.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.joda.time.DateTime;

public class PublishingLog implements DomainObject {

    private static final long serialVersionUID = 4074206058966968039L;

    /**
     * Query name constants; lookups must use these exact strings.
     */
    public static final String COUNT_BY_CONTAINER_DEFINITION_IDS = "PublishingLog.countByContainerDefinitionIds";
    public static final String FIND_BY_CONTAINER_DEFINITION_IDS = "PublishingLog.findByContainerDefinitionIds";
    public static final String FIND_LATEST_BY_CONTAINER_DEFINITION_ID = "PublishingLog.findLatestByContainerDefinitionId";

	private Long _id;
	private Long _containerDefinitionId;
	private DateTime _date;
	private String _authorName;
    private Long _userId;
	private boolean _successStatus;
	/**
	 * The counts are shorts, capped at 32767, so callers cast from int, and a larger count wraps:
	 * (short) 40000 becomes -25536.
	 */
	private short _errorsCount;
    private short _warningCount;


	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public Long getContainerDefinitionId() {
		return _containerDefinitionId;
	}

	public void setContainerDefinitionId(Long containerDefinitionId) {
		_containerDefinitionId = containerDefinitionId;
	}

	public DateTime getDate() {
		return _date;
	}

	public void setDate(DateTime date) {
		_date = date;
	}

	public String getAuthorName() {
		return _authorName;
	}

	public void setAuthorName(String authorName) {
		_authorName = authorName;
	}

    public Long getUserId() {
        return _userId;
    }

    public void setUserId(Long userId) {
        _userId = userId;
    }

	public boolean getSuccessStatus() {
		return _successStatus;
	}

	public void setSuccessStatus(boolean successStatus) {
		_successStatus = successStatus;
	}

	public short getErrorsCount() {
		return _errorsCount;
	}

	public void setErrorsCount(short errorsCount) {
		_errorsCount = errorsCount;
	}

    public short getWarningCount() {
        return _warningCount;
    }

    public void setWarningCount(short warningCount) {
        _warningCount = warningCount;
    }

	/**
	 * Starts as an empty HashSet; the setter keeps the caller's set by reference.
	 */
	private Set<PublishingError> _errorEntries = new HashSet<PublishingError>();

	public Set<PublishingError> getErrorEntries() {
		return _errorEntries;
	}

	public void setErrorEntries(Set<PublishingError> errorEntries) {
		_errorEntries = errorEntries;
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, new String[] { "_id" });
	}

	@Override
	public boolean equals(Object another) {
		return EqualsBuilder.reflectionEquals(this, another, new String[] { "_id" });
	}

	@Override
	public String toString() {
		// Prints every field, the entry set included, whose elements print through
		// PublishingError.toString.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
