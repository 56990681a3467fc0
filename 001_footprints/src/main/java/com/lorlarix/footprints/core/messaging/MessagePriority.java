/*
 * Three priority levels, each carrying a display description set by its constructor.
 */
package com.lorlarix.footprints.core.messaging;

public enum MessagePriority {
	LOW ("Low"),
	HIGH ("High"),
	NORMAL ("Normal");
	
	private String _description;
	
	public String getDescription() {
		return _description;
	}
	
	/**
	 * Package-private setter; a change affects every user of the shared enum constant.
	 */
	void setDescription(String description) {
		_description = description;
	}

	MessagePriority(String description) {
		_description = description;
	}
}
