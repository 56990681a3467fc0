package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.container.definition.DefinitionVersionPublishingHelper;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper used by importing framework classes in order to handle certain publishing information or operations.
 *
 */

@Component
public class ImportPublishingHelper {

    @Autowired
    private DefinitionVersionPublishingHelper _definitionPublishingHelper;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * Pauses import execution if publishing is in progress.
     *
     * @param importOperation
     * @param importDataRecord
     */
    public void waitForPublishingToComplete(ImportOperation importOperation, ImportDataRecord importDataRecord) {
        // Nothing happens unless publishing is already running. Then the calling import thread
        // waits inside waitForPublishingToComplete until it returns.
        if (_definitionPublishingHelper.isPublishingInProgress()) {
            // The two debug lines bracket the wait, so the log shows how long this record was
            // held.
            _importLoggingHelper.debug(importOperation, importDataRecord, "Publishing is currently running. Pausing import processing until publishing completes");
            _definitionPublishingHelper.waitForPublishingToComplete();
            _importLoggingHelper.debug(importOperation, importDataRecord, "Publishing completed. Resuming import processing");
        }
    }

}
