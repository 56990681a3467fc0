package com.lorlarix.footprints.business.chat;

/**
 * The type a chat channel is stored with.
 */
public enum ChatChannelType {
	CHAT("Chat");

	private final String _description;

	ChatChannelType(String description) {
		_description = description;
	}

	public String getDescription() {
		return _description;
	}
}
