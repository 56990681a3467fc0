/*
 * Declares reading an item's history as lists of events under DateTime keys, and picking one
 * String for a list of events.
 */
package com.lorlarix.footprints.business.container.history;

import java.util.List;
import java.util.Map;
import org.joda.time.DateTime;

public interface ContainerHistoryService {

	Map<DateTime, List<HistoryEvent>> getDynamicItemHistory(long itemDefinitionVersionId, long dynamicItemId);

	String getEventStarterForDate(List<HistoryEvent> historyEvents);

}
