/*
 * Mutable bean for one chat message: the channel it belongs to, the sending user, the send time as
 * a Joda DateTime and the text. No field is checked for null. With no equals or hashCode,
 * comparisons fall back to object identity.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.joda.time.DateTime;

public class ChatMessage implements DomainObject {

	private static final long serialVersionUID = 4662834261283754458L;

	/**
	 * Query name key, only declared here.
	 */
	public static final String FIND_USER_MESSAGES = "ChatMessage.findUserMessages";
	
	private Long _id;
	
	@Override
	public Long getId() {
		return _id;
	}
	
	public void setId( Long id ) {
		_id = id;
	}
	
	private ChatChannel _chatChannel;
	
	public ChatChannel getChatChannel() {
		return _chatChannel;
	}
	
	public void setChatChannel( ChatChannel chatChannel ) {
		_chatChannel = chatChannel;
	}
	
	private DateTime _date;
	
	public DateTime getDate() {
		return _date;
	}
	
	public void setDate( DateTime date ) {
		_date = date;
	}
	
	private ApplicationUser _from;
	
	public ApplicationUser getFrom() {
		return _from;
	}
	
	public void setFrom( ApplicationUser from ) {
		_from = from;
	}
	
	private String _message;
	
	public String getMessage() {
		return _message;
	}
	
	public void setMessage( String message ) {
		_message = message;
	}
	
}
