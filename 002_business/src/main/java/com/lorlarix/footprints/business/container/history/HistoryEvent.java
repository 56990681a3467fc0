/*
 * Holds one history entry: its creation date, action text, user text, a flag marking the event
 * that starts a group, and the field changes added one at a time. Every field except the change
 * list is null or false until its setter is called.
 */
package com.lorlarix.footprints.business.container.history;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One entry of an item history: when, what, who, and the field changes.
 */
public class HistoryEvent {

	private DateTime _creationDate;

	private String _action;

	private String _user;

	/**
	 * False by default.
	 */
	private boolean _eventGroupStarter;

	public DateTime getCreationDate() {
		return _creationDate;
	}

	public void setCreationDate(DateTime creationDate) {
		_creationDate = creationDate;
	}

	public String getAction() {
		return _action;
	}

	public void setAction(String action) {
		_action = action;
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		_user = user;
	}

	public boolean isEventGroupStarter() {
		return _eventGroupStarter;
	}

	public void setEventGroupStarter(boolean eventGroupStarter) {
		_eventGroupStarter = eventGroupStarter;
	}

	/**
	 * Final and created at construction, so getFieldChanges never returns null. The live list is
	 * returned, so anything a caller adds to it also shows up here.
	 */
	private final List<FieldChange> _fieldChanges = new ArrayList<FieldChange>();

	public List<FieldChange> getFieldChanges() {
		return _fieldChanges;
	}

	public void addFieldChange(FieldChange fieldChange) {
		_fieldChanges.add(fieldChange);
	}

}
