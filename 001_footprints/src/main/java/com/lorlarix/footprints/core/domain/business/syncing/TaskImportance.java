/*
 * Maps the three task importance levels to their EWS id strings and back.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.HashMap;
import java.util.Map;

public enum TaskImportance {
    HIGH("High"), NORMAL("Normal"), LOW("Low");

    private final String _ewsId;
    private static final Map<String, TaskImportance> TASK_IMPORTANCE_BY_EWS_ID = new HashMap<String, TaskImportance>();

    public String getEwsId() {
        return _ewsId;
    }

    TaskImportance(String ewsId) {
        _ewsId = ewsId;
    }

    /**
     * Returns null for an unknown or null id because the map has no such key; "High" gives HIGH,
     * but "high" gives null.
     */
    public static TaskImportance getTaskImportanceByEwsId(String ewsId) {
        return getTaskImportanceByEwsId().get(ewsId);
    }

    private static Map<String, TaskImportance> getTaskImportanceByEwsId() {
        // The map is filled on the first lookup from values(); later calls see a size of 3 and
        // reuse it.
        if (TASK_IMPORTANCE_BY_EWS_ID.size() == 0) {
            for (TaskImportance taskImportance : TaskImportance.values()) {
                TASK_IMPORTANCE_BY_EWS_ID.put(taskImportance.getEwsId(),
                        taskImportance);
            }
        }

        return TASK_IMPORTANCE_BY_EWS_ID;
    }

}
