/*
 * Supplies solution assignments for imports by delegating to the shared extraction in the base
 * assignment helper, after logging a debug line for the record. The processor injects this bean by
 * its qualifier name.
 */
package com.lorlarix.footprints.business.importing.solution;

import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component ("importSolutionAssignmentHelper")
public class ImportSolutionAssignmentHelper
	extends AbstractImportAssignmentHelper
{
    @Override
	public Map<Long, List<Assignment>> getAssignments(
			AggregateDynamicItem solution, 
			ImportOperation importOperation,
			ImportDataRecord dataRecord)
	{
		getImportLoggingHelper().debug(importOperation, dataRecord, "Getting solution assignments");
		// Returns the map exactly as the base helper builds it, with no filtering.
		return extractAssigneesFromDynamicItem(solution, importOperation, dataRecord);
	}
}
