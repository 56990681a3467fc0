/*
 * Records that a user subscribes to a chat channel and when that subscription was last queried,
 * using a Joda-Time DateTime. It is a mutable bean with no checks on its setters. It defines no
 * equals or hashCode, so two instances are equal only when they are the same object.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.joda.time.DateTime;

public class ChatChannelSubscriber implements DomainObject {

	private static final long serialVersionUID = -7769617850138245275L;
	
	/**
	 * Query name keys, only declared here; lookups by name match these string values.
	 */
	public static final String FIND_SUBSCRIBERS_BY_CHANNEL = "ChatChannelSubscriber.findSubscribersByChannel";
	public static final String FIND_SUBSCRIBER = "ChatChannelSubscriber.findSubscriber";
	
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
	
	private ApplicationUser _user;
	
	public ApplicationUser getUser() {
		return _user;
	}
	
	public void setUser( ApplicationUser user ) {
		_user = user;
	}
	
	private DateTime _lastTimeQueried;
	
	public DateTime getLastTimeQueried() {
		return _lastTimeQueried;
	}
	
	public void setLastTimeQueried( DateTime lastTimeQueried ) {
		_lastTimeQueried = lastTimeQueried;
	}
	
}
