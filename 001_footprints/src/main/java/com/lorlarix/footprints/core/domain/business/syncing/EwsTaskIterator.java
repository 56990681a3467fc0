/*
 * Walks a list of EwsTask objects and returns a new ExchangeTask built from the next task on each
 * call to next().
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.List;

public class EwsTaskIterator extends SyncIterator<ExchangeSyncronizableObject, EwsTask> {
    public EwsTaskIterator(List<EwsTask> tasks) {
        super(tasks);
    }

    @Override
    public SyncTask next() {
        EwsTask task = super.getIterator().next();
        return new ExchangeTask(task);
    }
}
