package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The history events of one moment: when, who started them, and what they did.
 */
public class ConsolidatedItemHistoryEvent {

	private String _date;
	private String _eventStarter;
	private List<ItemHistoryEvent> _events = new ArrayList<>();

	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		_date = date;
	}

	public String getEventStarter() {
		return _eventStarter;
	}

	public void setEventStarter(String eventStarter) {
		_eventStarter = eventStarter;
	}

	public List<ItemHistoryEvent> getEvents() {
		return _events;
	}

	public void setEvents(List<ItemHistoryEvent> events) {
		_events = events;
	}
}
