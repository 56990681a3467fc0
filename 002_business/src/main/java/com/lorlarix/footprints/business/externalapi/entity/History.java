/*
 * Holds the history events of one item as a list that starts empty. The getter returns the live
 * list, so events can be appended to it in place.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of an item.
 */
public class History {

	private List<ConsolidatedItemHistoryEvent> _historyEvents = new ArrayList<>();

	public List<ConsolidatedItemHistoryEvent> getHistoryEvents() {
		return _historyEvents;
	}

	public void setHistoryEvents(List<ConsolidatedItemHistoryEvent> historyEvents) {
		_historyEvents = historyEvents;
	}
}
