package com.lorlarix.footprints.core.domain.business;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Information required to perform the add/delete process of {@link TimeEntry} from the backend.
 */
public class TimeTrackingInfo implements Serializable {

	private static final long serialVersionUID = -5016326128116000876L;

	private List<Long> _deletedEntries;
	private List<TimeEntry> _updatedEntries;

	public List<Long> getDeletedEntries() {
		return _deletedEntries;
	}

	public void setDeletedEntries(List<Long> deletedEntries) {
		_deletedEntries = deletedEntries;
	}

	public List<TimeEntry> getUpdatedEntries() {
		return _updatedEntries;
	}

	public void setUpdatedEntries(List<TimeEntry> updatedEntries) {
		_updatedEntries = updatedEntries;
	}

	/**
	 * Default constructor.
	 */
	public TimeTrackingInfo() {

	}

	/**
	 * Keeps the caller's list references, so later changes to those lists show here.
	 */
	public TimeTrackingInfo(List<Long> deletedEntries, List<TimeEntry> updatedEntries) {
		_deletedEntries = deletedEntries;
		_updatedEntries = updatedEntries;
	}

	/**
	 * Verify if the object is empty.
	 * <p>This checks if all time tracking list are empty.</p>
	 * @return <code>true</code> if the object is empty. <code>false</code> otherwise.
	 */
	public boolean isEmpty() {
		// A null list counts as empty, and both lists must be empty for true.
		return CollectionUtils.isEmpty(getDeletedEntries()) &&
				CollectionUtils.isEmpty(getUpdatedEntries());
	}

	@Override
	public int hashCode() {
		// Reflection covers both lists, so equality depends on List.equals and therefore on
		// TimeEntry.equals for updated entries.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
