/*
 * The fields are final: the Builder collects the three values through chained setters, and build
 * hands the Builder to the private constructor, which copies them. Any value left unset stays
 * null.
 */
package com.lorlarix.footprints.business.emailrequest;

/**
 * How to answer the sender of an e-mail that failed: the translation key and parameters of the
 * subject, and a description.
 */
public class EmailErrorDetails {

	private final String _notificationSubjectKey;
	/**
	 * The array is kept as the builder got it, not copied, so whoever holds it can still change
	 * its elements.
	 */
	private final Object[] _notificationSubjectParameters;
	private final String _descriptionString;

	private EmailErrorDetails(Builder builder) {
		_notificationSubjectKey = builder._subjectKey;
		_notificationSubjectParameters = builder._subjectParams;
		_descriptionString = builder._description;
	}

	public String getNotificationSubjectKey() {
		return _notificationSubjectKey;
	}

	public Object[] getNotificationSubjectParameters() {
		return _notificationSubjectParameters;
	}

	public String getDescriptionString() {
		return _descriptionString;
	}

	public static class Builder {
		private String _subjectKey;
		private Object[] _subjectParams;
		private String _description;

		public Builder subjectKey(String subjectKey) {
			_subjectKey = subjectKey;
			return this;
		}

		/**
		 * Varargs: a call with no arguments stores an empty array, not null.
		 */
		public Builder subjectParams(Object... subjectParams) {
			_subjectParams = subjectParams;
			return this;
		}

		public Builder description(String description) {
			_description = description;
			return this;
		}

		/**
		 * A Builder can build more than once; each result takes the values the Builder holds at
		 * that moment.
		 */
		public EmailErrorDetails build() {
			return new EmailErrorDetails(this);
		}
	}
}
