/*
 * Base Spring Batch processor that runs each item's subclass-defined doProcess within the IMPORT
 * component's session context. Any Throwable from doProcess is recorded as a row error, and the
 * record's row number is added to the shared list of rows with execution problems. The processor
 * then returns null, which Spring Batch treats as a filtered item, so no output reaches the
 * writer.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractImportProcessor<T, X extends ImportOperation, Y> extends AbstractImportStep<X> implements
        ItemProcessor<T, Y> {

    @Autowired
    private ImportExecutionErrorManager _importExecutionErrorManager;

    @Autowired
    private ImportErrorLogHelper _importErrorLogHelper;

    @Override
    public Y process(final T item) throws Exception {

        // Run the processing within the import component's session context.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, new SessionContextExecutionCallback<Y>() {

            @Override
            public Y execute() {

                try {
                    return doProcess(item);
                } catch (Throwable ex) {

                    // Record the failure as a row error and mark the row as having execution problems.
                    _importExecutionErrorManager.addRowError(ex, getImportOperation(), item);

                    // The row number comes from the ImportDataRecord that the error-log helper
                    // derives from the processed item.
                    ImportDataRecord importDataRecord = _importErrorLogHelper.getImportDataRecordFromProcessedItem(item);
                    addRowIdWithExecutionProblems(importDataRecord.getRowNumber());

                }

                return null;
            }
        });

    }

    /**
     * May throw freely, because process turns any failure into a row error and a null result.
     */
    protected abstract Y doProcess(T item) throws Exception;

}
