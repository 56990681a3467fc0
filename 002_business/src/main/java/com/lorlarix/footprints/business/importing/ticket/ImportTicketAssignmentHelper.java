/*
 * Chooses the assignment map for an imported ticket. It collects the assignees configured for the
 * import operation and the assignees extracted from the source record, then returns the source map
 * whenever it has any entry and the configured map otherwise. The operation is cast to
 * ImportRecordOperation, so callers must pass one.
 */
package com.lorlarix.footprints.business.importing.ticket;

import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportRecordOperation;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Component;

/**
 * Registered under the qualifier name that ImportTicketProcessor uses to inject this helper.
 */
@Component("importTicketAssignmentHelper")
public class ImportTicketAssignmentHelper extends AbstractImportAssignmentHelper {

    @Override
    public Map<Long, List<Assignment>> getAssignments(AggregateDynamicItem ticket,
                                                      ImportOperation importOperation,
                                                      ImportDataRecord dataRecord) {
        getImportLoggingHelper().debug(importOperation, dataRecord, "Getting item assignments");

        //Collect assignments from Import Wizard Configuration
        Map<Long, List<Assignment>> assigneesFromConfiguration =
                getAssigneesFromConfigurationList(ticket, (ImportRecordOperation) importOperation);

        // If assignments from the source exist, they replace the configured ones
        Map<Long, List<Assignment>> assigneesFromSource =
                extractAssigneesFromDynamicItem(ticket, importOperation, dataRecord);
        // MapUtils.isEmpty treats null and an empty map alike, so both fall back to configuration;
        // for example, source {} with configuration {5:[a]} yields {5:[a]}, while source {7:[b]}
        // yields {7:[b]} and ignores the configured entries completely.
        if(MapUtils.isEmpty(assigneesFromSource)) { return assigneesFromConfiguration; }

        return assigneesFromSource;
    }
}
