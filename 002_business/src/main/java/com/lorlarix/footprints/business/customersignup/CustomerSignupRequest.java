/*
 * Mutable carrier for the sign-up data. Each field has a plain getter and setter with no checks,
 * so any field stays null until it is set. Setters store the given map and list themselves, and
 * getters return them, so the caller and this request share one object.
 */
package com.lorlarix.footprints.business.customersignup;

import java.util.List;
import java.util.Map;

/**
 * What a customer gives to sign up: login, password, personal settings, contact data and password reset answers by question.
 */
public class CustomerSignupRequest {

	private String _userId;
	private String _password;
	private String _emailAddress;
	private String _firstName;
	private String _lastName;
	private String _language;
	/**
	 * Date format and time zone are kept as free strings; nothing here checks that they parse.
	 */
	private String _dateFormat;
	private String _timeZone;
	/**
	 * Contact values keyed by name; the Object values are passed through as given.
	 */
	private Map<String, Object> _contactData;
	/**
	 * A list of entries rather than a map keeps the order given and allows the same key more than
	 * once.
	 */
	private List<Map.Entry<String, String>> _passwordResetQuestionAnswers;

	public String getUserId() {
		return _userId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public String getEmailAddress() {
		return _emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		_emailAddress = emailAddress;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		_lastName = lastName;
	}

	public String getLanguage() {
		return _language;
	}

	public void setLanguage(String language) {
		_language = language;
	}

	public String getDateFormat() {
		return _dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		_dateFormat = dateFormat;
	}

	public String getTimeZone() {
		return _timeZone;
	}

	public void setTimeZone(String timeZone) {
		_timeZone = timeZone;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller show in this request.
	 */
	public Map<String, Object> getContactData() {
		return _contactData;
	}

	public void setContactData(Map<String, Object> contactData) {
		_contactData = contactData;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Map.Entry<String, String>> getPasswordResetQuestionAnswers() {
		return _passwordResetQuestionAnswers;
	}

	public void setPasswordResetQuestionAnswers(List<Map.Entry<String, String>> passwordResetQuestionAnswers) {
		_passwordResetQuestionAnswers = passwordResetQuestionAnswers;
	}
}
