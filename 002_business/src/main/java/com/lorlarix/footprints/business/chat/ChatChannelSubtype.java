package com.lorlarix.footprints.business.chat;

/**
 * The subtype a chat channel is stored with.
 */
public enum ChatChannelSubtype {
	PRIVATE("Private");

	private final String _description;

	ChatChannelSubtype(String description) {
		_description = description;
	}

	public String getDescription() {
		return _description;
	}
}
