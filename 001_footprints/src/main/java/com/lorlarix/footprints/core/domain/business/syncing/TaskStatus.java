/*
 * Maps the five task statuses to their EWS id strings and back, building the reverse map the first
 * time it is needed.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.HashMap;
import java.util.Map;

public enum TaskStatus {
    COMPLETED("Completed"), DEFERRED("Deferred"), IN_PROGRESS("InProgress"), NOT_STARTED(
            "NotStarted"), WAITING_ON_OTHERS("WaitingOnOthers");

    private final String _ewsId;
    private static final Map<String, TaskStatus> TASK_STATUS_BY_EWS_ID = new HashMap<String, TaskStatus>();

    public String getEwsId() {
        return _ewsId;
    }

    TaskStatus(String ewsId) {
        _ewsId = ewsId;
    }

    /**
     * The lookup is exact and case-sensitive: "InProgress" gives IN_PROGRESS, while "In Progress"
     * or null gives null.
     */
    public static TaskStatus getTaskStatusByEwsId(String ewsId) {
        return getTaskStatusByEwsId().get(ewsId);
    }

    private static Map<String, TaskStatus> getTaskStatusByEwsId() {
        // Filled from all five constants on the first lookup, then reused once its size is
        // non-zero.
        if (TASK_STATUS_BY_EWS_ID.size() == 0) {
            for (TaskStatus taskStatus : TaskStatus.values()) {
                TASK_STATUS_BY_EWS_ID.put(taskStatus.getEwsId(), taskStatus);
            }
        }

        return TASK_STATUS_BY_EWS_ID;
    }

}
