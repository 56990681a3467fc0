/*
 * Describes a chat channel by a type and a subtype string and keeps its list of subscribers. It is
 * a plain persistable domain object with an identifier.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.List;

/**
 * A chat channel of a type and subtype, with its subscribers.
 */
public class ChatChannel implements DomainObject {

	private static final long serialVersionUID = 6254519386707453826L;

	private Long _id;
	private String _type;
	private String _subtype;
	/**
	 * Starts null. The setter keeps the list it receives rather than a copy, so the caller's later
	 * changes to that list show through the getter.
	 */
	private List<ChatChannelSubscriber> _chatChannelSubscribers;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId( Long id ) {
		_id = id;
	}

	public String getType() {
		return _type;
	}

	public void setType( String type ) {
		_type = type;
	}

	public String getSubtype() {
		return _subtype;
	}

	public void setSubtype( String subtype ) {
		_subtype = subtype;
	}

	public List<ChatChannelSubscriber> getChatChannelSubscribers() {
		return _chatChannelSubscribers;
	}

	public void setChatChannelSubscribers( List<ChatChannelSubscriber> chatChannelSubscribers ) {
		_chatChannelSubscribers = chatChannelSubscribers;
	}
}
