/*
 * Declares the lookup of time entries by item id and definition version id.
 */
package com.lorlarix.footprints.business.container.timetracking;

import com.lorlarix.footprints.core.domain.business.TimeEntry;
import java.util.List;

public interface ContainerTimeTrackingService {

	List<TimeEntry> findEntriesByItemIdAndDefinitionVersionId(Long itemId, Long definitionVersionId);

}
