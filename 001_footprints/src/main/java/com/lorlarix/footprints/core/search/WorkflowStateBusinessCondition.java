/*
 * Stores workflow statuses grouped by workflow definition id in a HashMultimap, so a repeated
 * id-status pair is kept once and iteration order is not fixed. The getter returns the live
 * internal map.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

public class WorkflowStateBusinessCondition implements BusinessCondition {

    private Multimap<Long, String> _workflowStatuses = HashMultimap.create();

    public Multimap<Long, String> getWorkflowStatuses() {
        return _workflowStatuses;
    }

    /**
     * Copies the argument into the owned map instead of keeping it; a null or empty argument just
     * clears the map.
     */
    public void setWorkflowStatuses(Multimap<Long, String> workflowStatuses) {
        _workflowStatuses.clear();
        if (workflowStatuses != null && !workflowStatuses.isEmpty()) {
            _workflowStatuses.putAll(workflowStatuses);
        }
    }

    public void addWorkflowStatuse(Long workflowDefinitionId, String workflowStatus) {
        _workflowStatuses.put(workflowDefinitionId, workflowStatus);
    }
}
