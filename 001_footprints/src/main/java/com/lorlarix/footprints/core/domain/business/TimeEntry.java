/*
 * Records one span of time logged against an item: who logged it, how it was entered, its start
 * and end, comments, hourly rate and a duration. Instances can be assembled through the nested
 * Builder. The Builder's constructor takes the core fields, its chained setters add the id,
 * duration and user name, and build copies everything into a new TimeEntry. Equality and hashing
 * use a subset of the fields, and the natural order sorts entries by start time, latest first.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * Represents an individual time tracking entry for an item.
 */
public class TimeEntry implements DomainObject, Comparable<TimeEntry> {

	private static final long serialVersionUID = 8880052839307589235L;

	//
	// Queries.
	//

	public static final String FIND_ENTRIES_BY_ITEM_ID = "TimeEntry.findEntriesByItemId";

	public static final String COUNT_ENTRIES_BY_ITEM_ID = "TimeEntry.countEntriesByItemId";

	public static final String DURATION_BY_DEFINITION_ID = "TimeEntry.durationByItemIdAndDefinitionId";

	public static final String DURATION_BY_DEFINITION_ID_AND_IDS = "TimeEntry.durationByItemIdAndDefinitionIdWithoutIds";

	public static final String DURATION_BY_DEFINITION_ID_AND_USER_ID = "TimeEntry.durationByItemIdAndDefinitionIdAndUserId";

	public static final String DURATION_BY_DEFINITION_ID_AND_IDS_AND_USER_ID = "TimeEntry.durationByItemIdAndDefinitionIdAndUserIdWithoutIds";

	//
	// Private fields.
	//

	private Long                     _id;
	private TimeTrackingInputType    _inputType;
	private ApplicationUser          _applicationUser;
	private DateTime                 _startDateTime;
	private DateTime                 _endDateTime;
	private String                   _comments;
	private BigDecimal               _ratePerHour;
	private String                   _rateDescription;
	private Long                     _itemId;
	/**
	 * Equality and hashing use only the id of this definition, not the object itself.
	 */
	private Definition               _itemDefinition;
	/**
	 * Not part of equals or hashCode, and neither are the rate description and the user name.
	 */
	private Long					 _duration;

	//
	// Transient fields.
	//
	private String _userName;

	//
	// Constructors.
	//

	public TimeEntry(Builder builder) {
		// Copies every builder field, including the id, duration and user name, which stay null
		// unless their builder methods were called.
		_id = builder._id;
		_inputType = builder._inputType;
		_duration = builder._duration;
		_applicationUser = builder._applicationUser;
		_startDateTime = builder._startDateTime;
		_endDateTime = builder._endDateTime;
		_comments = builder._comments;
		_itemId = builder._itemId;
		_itemDefinition = builder._itemDefinition;
		_ratePerHour = builder._ratePerHour;
		_rateDescription = builder._rateDescription;
		_userName = builder._userName;
	}

	public Long getDuration() {
		return _duration;
	}

	public void setDuration(Long duration) {
		_duration = duration;
	}

	//
	// Public methods.
	//

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public TimeTrackingInputType getInputType() {
		return _inputType;
	}

	public void setInputType(TimeTrackingInputType inputType) {
		_inputType = inputType;
	}

	public ApplicationUser getApplicationUser() {
		return _applicationUser;
	}

	public void setApplicationUser(ApplicationUser applicationUser) {
		_applicationUser = applicationUser;
	}

	public DateTime getStartDateTime() {
		return _startDateTime;
	}

	public void setStartDateTime(DateTime startTimestamp) {
		_startDateTime = startTimestamp;
	}

	public DateTime getEndDateTime() {
		return _endDateTime;
	}

	public void setEndDateTime(DateTime endTimestamp) {
		_endDateTime = endTimestamp;
	}

	public String getComments() {
		return _comments;
	}

	public void setComments(String entryDescription) {
		_comments = entryDescription;
	}

	public BigDecimal getRatePerHour() {
		return _ratePerHour;
	}

	public void setRatePerHour(BigDecimal ratePerHour) {
		_ratePerHour = ratePerHour;
	}

	public String getRateDescription() {
		return _rateDescription;
	}

	public void setRateDescription(String rateDescription) {
		_rateDescription = rateDescription;
	}

	public Definition getItemDefinition() {
		return _itemDefinition;
	}

	public void setItemDefinition(Definition itemDefinition) {
		_itemDefinition = itemDefinition;
	}

	public Long getItemId() {
		return _itemId;
	}

	public void setItemId(Long itemId) {
		_itemId = itemId;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	/**
	 * Default constructor.
	 */
	public TimeEntry() {
	}

	//
	// Object lifecycle methods.
	//

	@Override
	public int hashCode() {
		// Reads the ids of _itemDefinition and _applicationUser, so both must be set before
		// hashing; duration, rate description and user name take no part, matching equals.
		return new HashCodeBuilder().append(_id)
				.append(_itemId)
				.append(_itemDefinition.getId())
				.append(_inputType)
				.append(_applicationUser.getId())
				.append(_startDateTime)
				.append(_endDateTime)
				.append(_comments)
				.append(_ratePerHour)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof admits subclasses, and the private overload compares the nine fields listed
		// below.
		return this == obj || ( obj instanceof TimeEntry && equals((TimeEntry) obj) );
	}

	private boolean equals(TimeEntry object) {
		// EqualsBuilder compares the rates with BigDecimal.equals, which counts scale, so a rate
		// of 1.0 and one of 1.00 make two otherwise identical entries unequal; entries differing
		// only in duration are equal.
		return new EqualsBuilder().append(_id,object._id)
				.append(_itemId, object._itemId)
				.append(_itemDefinition.getId(), object._itemDefinition.getId())
				.append(_inputType, object._inputType)
				.append(_applicationUser.getId(), object._applicationUser.getId())
				.append(_startDateTime, object._startDateTime)
				.append(_endDateTime, object._endDateTime)
				.append(_comments, object._comments)
				.append(_ratePerHour, object._ratePerHour)
				.isEquals();
	}

	@Override
	public int compareTo(TimeEntry timeEntry) {
		// The arguments are reversed, so a later start sorts first: with starts at 09:00 and
		// 10:00, the 10:00 entry compares as less and comes first after sorting. Both start times
		// must be non-null.
		return timeEntry._startDateTime.compareTo(_startDateTime);
	}

	/**
	 * Builder implementation.
	 */
	public static class Builder {

		//
		// Private fields.
		//

		private Definition               _itemDefinition;
		private Long                     _itemId;
		private String                   _comments;
		private DateTime                 _endDateTime;
		private DateTime                 _startDateTime;
		private ApplicationUser          _applicationUser;
		private TimeTrackingInputType    _inputType;
		private BigDecimal               _ratePerHour;
		private String                   _rateDescription;

		private Long 					_id;
		private Long					_duration;

		//
		// Transient fields.
		//
		private String _userName;

		/**
		 * Takes the core fields positionally; id, duration and user name stay null until set
		 * through the chained methods.
		 */
		public Builder(TimeTrackingInputType inputType, ApplicationUser applicationUser, DateTime startTimestamp, DateTime endTimestamp, String entryDescription, Long itemId, Definition itemDefinition, BigDecimal ratePerHour, String rateDescription) {
			_inputType = inputType;
			_applicationUser = applicationUser;
			_startDateTime = startTimestamp;
			_endDateTime = endTimestamp;
			_comments = entryDescription;
			_itemId = itemId;
			_itemDefinition = itemDefinition;
			_ratePerHour = ratePerHour;
			_rateDescription = rateDescription;
		}

		public TimeEntry build() {
			// Each call creates a new TimeEntry from the current builder values, so the builder
			// can be changed and built again without altering entries already built.
			return new TimeEntry(this);
		}

		public Builder timeTrackingInputType(TimeTrackingInputType inputType) {
			_inputType = inputType;
			// Returns this builder so calls can be chained, as every setter below also does.
			return this;
		}

		public Builder userName(String userName){
			_userName = userName;
			return this;
		}

		public Builder applicationUser(ApplicationUser applicationUser) {
			_applicationUser = applicationUser;
			return this;
		}

		public Builder startTimestamp(DateTime startTimestamp) {
			_startDateTime = startTimestamp;
			return this;
		}

		public Builder endTimestamp(DateTime endTimestamp) {
			_endDateTime = endTimestamp;
			return this;
		}

		public Builder entryDescription(String entryDescription) {
			_comments = entryDescription;
			return this;
		}

		public Builder itemId(Long itemId) {
			_itemId = itemId;
			return this;
		}
		
		public Builder id(Long id) {
			_id = id;
			return this;
		}
		

		public Builder duration(Long duration){
			_duration = duration;
			return this;
		}
		

		public Builder ratePerHour(BigDecimal ratePerHour) {
			_ratePerHour = ratePerHour;
			return this;
		}
		
		public Builder rateDescription(String rateDescription) {
			_rateDescription = rateDescription;
			return this;
		}
	}
}
