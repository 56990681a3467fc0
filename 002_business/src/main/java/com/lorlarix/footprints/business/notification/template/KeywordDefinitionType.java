package com.lorlarix.footprints.business.notification.template;

/**
 * The symbols around a keyword in a template: square brackets, or their URL-encoded forms.
 */
public enum KeywordDefinitionType {
	CHAR_BRACKETS("[", "]"),
	HEX_BRACKETS("%5B", "%5D");

	private final String _leftSymbol;
	private final String _rightSymbol;

	KeywordDefinitionType(String leftSymbol, String rightSymbol) {
		_leftSymbol = leftSymbol;
		_rightSymbol = rightSymbol;
	}

	public String getLeftSymbol() {
		return _leftSymbol;
	}

	public String getRightSymbol() {
		return _rightSymbol;
	}
}
