/*
 * Supplies the assignments of a configuration item being imported. It logs a debug entry against
 * the operation and data record, then hands the work to the inherited extraction, which returns
 * assignments keyed by Long.
 */
package com.lorlarix.footprints.business.importing.ci;

import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("importCIAssignmentHelper")
public class ImportCIAssignmentHelper extends AbstractImportAssignmentHelper {

    @Override
    public Map<Long, List<Assignment>> getAssignments(AggregateDynamicItem item, 
                                                      ImportOperation importOperation, 
                                                      ImportDataRecord dataRecord) {
        getImportLoggingHelper().debug(importOperation, dataRecord, "Getting item assignments");
        // No filtering or conversion happens here; the map is returned exactly as
        // extractAssigneesFromDynamicItem produces it.
        return extractAssigneesFromDynamicItem(item, importOperation, dataRecord);
    }

}
