/*
 * Mutable pair that ties one scheduled task to an import operation, typed by the operation
 * subclass so callers get the concrete operation back without a cast; both fields stay null until
 * set.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;

public class ImportTaskHolder<O extends ImportOperation> {
    private ImportScheduledTask _scheduledTask;
    private O _importOperation;

    public ImportScheduledTask getScheduledTask() {
        return this._scheduledTask;
    }

    public void setScheduledTask(ImportScheduledTask scheduledTask) {
        this._scheduledTask = scheduledTask;
    }

    public O getImportOperation() {
        return this._importOperation;
    }

    public void setImportOperation(O importOperation) {
        this._importOperation = importOperation;
    }
}
