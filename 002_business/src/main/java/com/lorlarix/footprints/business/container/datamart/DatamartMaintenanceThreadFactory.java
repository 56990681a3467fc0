package com.lorlarix.footprints.business.container.datamart;

import java.util.concurrent.ThreadFactory;

/**
 * Creates threads for datamart requests. Each thread is given a unique name.
 */
public class DatamartMaintenanceThreadFactory implements ThreadFactory {

    /**
     * The counter is static, so thread names keep increasing across all factory instances, for
     * example DatamartMaintenanceThread-1, then -2.
     */
    private static int _UniqueId = 0;

    /**
     * Creates a new thread for the datamart request.
     * 
     * @param r
     *            Runnable object for starting a thread.
     */
    @Override
    public Thread newThread(Runnable r) {
        int id;
        synchronized (DatamartMaintenanceThreadFactory.class) {
            id = ++_UniqueId;
        }
        return new Thread(r, "DatamartMaintenanceThread-" + id);
    }
}
