package com.lorlarix.footprints.business.container.history;

/**
 * Kind of e-mail event written to an item's history.
 */
public enum HistoryEventType {
	NOTIFICATON, SURVEY
}
