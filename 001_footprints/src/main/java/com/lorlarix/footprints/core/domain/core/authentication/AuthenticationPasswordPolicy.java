/*
 * Holds the password complexity rules as a mutable, serializable bean: a minimum length, four
 * Boolean requirement flags and a string of allowed special characters. Setters store values as
 * given with no checks, and every field stays null until set.
 */
package com.lorlarix.footprints.core.domain.core.authentication;

import java.io.Serializable;

public class AuthenticationPasswordPolicy implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -2967342480178043496L;

	private Integer _minimumLength;
	private Boolean _requireUppercaseCharacter;
	private Boolean _requireLowercaseCharacter;
	private Boolean _requireDigit;
	private Boolean _requireSpecialCharacter;
	private String _allowedSpecialCharacters;

	public Integer getMinimumLength() {
		return _minimumLength;
	}

	public void setMinimumLength(Integer minimumLength) {
		_minimumLength = minimumLength;
	}

	/**
	 * Returns the stored Boolean, which may be null. Using it directly in a condition unboxes null
	 * and throws NullPointerException. These flag readers lack a get or is prefix, so bean tools
	 * looking for getters will not see them.
	 */
	public Boolean requireUppercaseCharacter() {
		return _requireUppercaseCharacter;
	}

	public void setRequireUppercaseCharacter(Boolean requireUppercaseCharacter) {
		_requireUppercaseCharacter = requireUppercaseCharacter;
	}

	public Boolean requireLowercaseCharacter() {
		return _requireLowercaseCharacter;
	}

	public void setRequireLowercaseCharacter(Boolean requireLowercaseCharacter) {
		_requireLowercaseCharacter = requireLowercaseCharacter;
	}

	public Boolean requireDigit() {
		return _requireDigit;
	}

	public void setRequireDigit(Boolean requireDigit) {
		_requireDigit = requireDigit;
	}

	public Boolean requireSpecialCharacter() {
		return _requireSpecialCharacter;
	}

	public void setRequireSpecialCharacter(Boolean requireSpecialCharacter) {
		_requireSpecialCharacter = requireSpecialCharacter;
	}

	/**
	 * Returned exactly as set, or null if never set.
	 */
	public String getAllowedSpecialCharacters() {
		return _allowedSpecialCharacters;
	}

	public void setAllowedSpecialCharacters(String allowedSpecialCharacters) {
		_allowedSpecialCharacters = allowedSpecialCharacters;
	}
}
