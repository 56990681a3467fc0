/*
 * Links the URI of a stored file to the notification it belongs to. Only the URI is kept here, not
 * the file content, so reading the file goes through the storage the URI names.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * A file attached to a notification, kept in file storage under its URI.
 */
public class AttachmentByUri implements DomainObject {

	private static final long serialVersionUID = -3419066581432795302L;

	private Long _id;
	private String _uri;
	private Notification _notification;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId( Long id ) {
		_id = id;
	}

	public String getUri() {
		return _uri;
	}

	public void setUri( String uri ) {
		_uri = uri;
	}

	public Notification getNotification() {
		return _notification;
	}

	public void setNotification( Notification notification ) {
		_notification = notification;
	}
}
