/*
 * Holds nine load options for a fetch: eight on/off flags for groups of related data and a
 * journaling limit. Instances come only from the nested Builder, whose public methods each switch
 * one option on and return the builder for chaining, and build copies the builder's state into a
 * new filter. Two setters can still change a built filter, and equals, hashCode and clone all
 * cover the same nine fields, so a filter's identity follows its current settings.
 */
package com.lorlarix.footprints.core.domain;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class DependencyFilter implements Serializable, Cloneable {

	private static final long serialVersionUID = 7626797194246652818L;
	private static final Log LOG = LogFactory.getLog();

	private boolean _doLoadJournalingFields;
	/**
	 * -1 is the value both when journaling is not requested and when it is requested through the
	 * no-argument builder method, so the limit alone does not show whether journaling loads; check
	 * the journaling flag as well.
	 */
	private int _journalingLimit = -1;
	private boolean _doLoadAssignments;
	private boolean _doLoadAttachments;
	private boolean _doLoadCategoryTreeFields;
	private boolean _doLoadWorkScheduleFields;
	private boolean _doLoadQuickTemplateFields;
	private boolean _doLoadUpdatedByCreatedByFields;
	private boolean _doLoadAdditionalServiceFields;

	public boolean isLoadingJournalingFields() {
		return _doLoadJournalingFields;
	}

	public int getJournalingLimit() {
		return _journalingLimit;
	}

	/**
	 * Changes only the limit, not the journaling flag. Because hashCode and equals read this
	 * field, changing it on a filter already kept in a hash-based collection makes it unreachable
	 * there.
	 */
	public void setJournalingLimit(int limit) {
		_journalingLimit = limit;
	}

	public boolean isLoadingAssignments() {
		return _doLoadAssignments;
	}

	public boolean isLoadingAttachments() {
		return _doLoadAttachments;
	}

	public boolean isLoadingCategoryTreeFields() {
		return _doLoadCategoryTreeFields;
	}

	public boolean isLoadingWorkScheduleFields() {
		return _doLoadWorkScheduleFields;
	}

	public boolean isLoadingQuickTemplateFields() {
		return _doLoadQuickTemplateFields;
	}

	public boolean isLoadingUpdatedByCreatedByFields() {
		return _doLoadUpdatedByCreatedByFields;
	}

	/**
	 * Can only switch this flag on; no method in this class switches it off again.
	 */
	public void setDoLoadingUpdatedByCreatedByFields() {
		_doLoadUpdatedByCreatedByFields = true;
	}

	public boolean isLoadingAdditionalServiceFields() {
		return _doLoadAdditionalServiceFields;
	}

	/**
	 * Private, so code outside this class gets filters only from Builder.build or clone.
	 */
	private DependencyFilter() {

	}

	@Override
	public int hashCode() {

		// Uses exactly the fields that isEquals compares, so equal filters always give equal hash
		// codes.
		return new HashCodeBuilder()
				.append(_journalingLimit)
				.append(_doLoadAdditionalServiceFields)
				.append(_doLoadAssignments)
				.append(_doLoadAttachments)
				.append(_doLoadCategoryTreeFields)
				.append(_doLoadJournalingFields)
				.append(_doLoadQuickTemplateFields)
				.append(_doLoadUpdatedByCreatedByFields)
				.append(_doLoadWorkScheduleFields)
				.toHashCode();
	}

	@Override
	public boolean equals(Object other) {

		// Null gives false and the same object gives true; otherwise the classes must match
		// exactly before the field-by-field comparison runs.
		return other != null
				&& (this == other || (other.getClass().equals(getClass()) && isEquals((DependencyFilter) other)));
	}

	@Override
	public String toString() {

		return new ReflectionToStringBuilder(this)
				.append(_journalingLimit)
				.append(_doLoadAdditionalServiceFields)
				.append(_doLoadAssignments)
				.append(_doLoadAttachments)
				.append(_doLoadCategoryTreeFields)
				.append(_doLoadJournalingFields)
				.append(_doLoadQuickTemplateFields)
				.append(_doLoadUpdatedByCreatedByFields)
				.append(_doLoadWorkScheduleFields)
				.toString();
	}

	private boolean isEquals(DependencyFilter other) {

		return new EqualsBuilder()
				.append(_journalingLimit, other._journalingLimit)
				.append(_doLoadAdditionalServiceFields, other._doLoadAdditionalServiceFields)
				.append(_doLoadAssignments, other._doLoadAssignments)
				.append(_doLoadAttachments, other._doLoadAttachments)
				.append(_doLoadCategoryTreeFields, other._doLoadCategoryTreeFields)
				.append(_doLoadJournalingFields, other._doLoadJournalingFields)
				.append(_doLoadQuickTemplateFields, other._doLoadQuickTemplateFields)
				.append(_doLoadUpdatedByCreatedByFields, other._doLoadUpdatedByCreatedByFields)
				.append(_doLoadWorkScheduleFields, other._doLoadWorkScheduleFields)
				.isEquals();
	}

	@Override
	public DependencyFilter clone() {

		DependencyFilter clone = null;

		try {

			// Since the class implements Cloneable, Object.clone does not throw here; the catch
			// would only leave the method returning null.
			clone = (DependencyFilter) super.clone();
			clone._doLoadAdditionalServiceFields = _doLoadAdditionalServiceFields;
			clone._doLoadAssignments = _doLoadAssignments;
			clone._doLoadAttachments = _doLoadAttachments;
			clone._doLoadCategoryTreeFields = _doLoadCategoryTreeFields;
			clone._doLoadJournalingFields = _doLoadJournalingFields;
			clone._doLoadQuickTemplateFields = _doLoadQuickTemplateFields;
			clone._doLoadUpdatedByCreatedByFields = _doLoadUpdatedByCreatedByFields;
			clone._doLoadWorkScheduleFields = _doLoadWorkScheduleFields;
			clone._journalingLimit = _journalingLimit;

		} catch (CloneNotSupportedException ex) {

			LOG.debug("Clone is not supported");
		}

		return clone;
	}

	/**
	 * Starts with every flag off and a limit of -1. Each public method sets one option and returns
	 * this, and the private boolean overloads do the assignment, so the public API can switch
	 * options on but not off.
	 */
	public static class Builder {

		private boolean _doLoadJournalingFields;
		private int _journalingLimit = -1;
		private boolean _doLoadAssignments;
		private boolean _doLoadAttachments;
		private boolean _doLoadCategoryFields;
		private boolean _doLoadWorkScheduleFields;
		private boolean _doLoadQuickTemplateFields;
		private boolean _doLoadUpdatedByCreatedByFields;
		private boolean _doLoadAdditionalServiceFields;

		/**
		 * Copies the current options into a new filter, so the builder can keep being changed or
		 * reused without affecting filters it already built. The builder's category field feeds
		 * the filter's category-tree flag.
		 */
		public DependencyFilter build() {

			DependencyFilter filter = new DependencyFilter();

			filter._journalingLimit = _journalingLimit;
			filter._doLoadJournalingFields = _doLoadJournalingFields;
			filter._doLoadAssignments = _doLoadAssignments;
			filter._doLoadAttachments = _doLoadAttachments;
			filter._doLoadCategoryTreeFields = _doLoadCategoryFields;
			filter._doLoadQuickTemplateFields = _doLoadQuickTemplateFields;
			filter._doLoadUpdatedByCreatedByFields = _doLoadUpdatedByCreatedByFields;
			filter._doLoadWorkScheduleFields = _doLoadWorkScheduleFields;
			filter._doLoadAdditionalServiceFields = _doLoadAdditionalServiceFields;

			return filter;
		}

		public Builder doLoadAttachments() {

			return doLoadAttachments(true);
		}

		private Builder doLoadAttachments(boolean doLoadAttachments) {
			_doLoadAttachments = doLoadAttachments;

			return this;
		}

		public Builder doLoadJournalingFields() {

			return doLoadJournalingFields(true, -1);
		}

		/**
		 * The limit is stored as given, with no range check; doLoadJournalingFields(5) yields flag
		 * true and limit 5.
		 */
		public Builder doLoadJournalingFields(int limit) {

			return doLoadJournalingFields(true, limit);
		}

		/**
		 * Each call overwrites both values, so when journaling is requested twice the last limit
		 * wins, e.g. doLoadJournalingFields(5) then doLoadJournalingFields() leaves the limit at
		 * -1.
		 */
		private Builder doLoadJournalingFields(boolean doLoadJournalingFields, int limit) {
			_doLoadJournalingFields = doLoadJournalingFields;
			_journalingLimit = limit;

			return this;
		}

		public Builder doLoadAssignments() {

			return doLoadAssignments(true);
		}

		private Builder doLoadAssignments(boolean doLoadAssignments) {
			_doLoadAssignments = doLoadAssignments;

			return this;
		}

		public Builder doLoadCategoryTreeFields() {

			return doLoadCategoryTreeFields(true);
		}

		private Builder doLoadCategoryTreeFields(boolean doLoadCategoryTrees) {
			_doLoadCategoryFields = doLoadCategoryTrees;

			return this;
		}

		public Builder doLoadWorkscheduleFields() {

			return doLoadWorkscheduleFields(true);
		}

		private Builder doLoadWorkscheduleFields(boolean doLoadWorkscheduleFields) {
			_doLoadWorkScheduleFields = doLoadWorkscheduleFields;

			return this;
		}

		public Builder doLoadQuickTemplateFields() {

			return doLoadQuickTemplateFields(true);
		}

		private Builder doLoadQuickTemplateFields(boolean doLoadQuickTemplateFields) {
			_doLoadQuickTemplateFields = doLoadQuickTemplateFields;

			return this;
		}

		public Builder doLoadUpdatedByAndCreatedByFields() {

			return doLoadUpdatedByAndCreatedByFields(true);
		}

		private Builder doLoadUpdatedByAndCreatedByFields(boolean doLoadUpdatedByCreatedByFields) {
			_doLoadUpdatedByCreatedByFields = doLoadUpdatedByCreatedByFields;

			return this;
		}

		private Builder doLoadAdditionalServiceFields(boolean doLoadAdditionalServiceFields) {
			_doLoadAdditionalServiceFields = doLoadAdditionalServiceFields;

			return this;
		}

		public Builder doLoadAdditionalServiceFields() {

			return doLoadAdditionalServiceFields(true);
		}
	}
}
