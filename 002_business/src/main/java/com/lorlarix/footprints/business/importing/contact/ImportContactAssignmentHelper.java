package com.lorlarix.footprints.business.importing.contact;

import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Helper for getting assignment from the item that is going to be managed
 *
 */
@Component("importContactAssignmentHelper")
public class ImportContactAssignmentHelper extends AbstractImportAssignmentHelper {


    /**
     * Contacts take their assignments only from the item built from the source record. Nothing
     * persisted is merged here, so the caller compares the returned map with the persisted
     * assignments itself.
     */
    @Override
    public Map<Long, List<Assignment>> getAssignments(AggregateDynamicItem contact, ImportOperation importOperation, ImportDataRecord dataRecord) {
        getImportLoggingHelper().debug(importOperation, dataRecord, "Getting item assignments");

        //assignments are retrieved from the item to be managed
        return extractAssigneesFromDynamicItem(contact, importOperation, dataRecord);
    }

}
