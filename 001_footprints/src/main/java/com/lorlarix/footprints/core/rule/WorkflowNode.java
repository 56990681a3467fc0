/*
 * A named node in a workflow graph whose previous and next sets are handed out mutable. Callers
 * wire both directions themselves, since nothing here keeps them in step.
 */
package com.lorlarix.footprints.core.rule;

import com.google.common.collect.Sets;

import java.util.Set;

public class WorkflowNode {

    private Set<WorkflowNode> _prevNodes = Sets.newHashSet();
    private Set<WorkflowNode> _nextNodes = Sets.newHashSet();
    private String _name;

    public WorkflowNode(String name) {
        this._name = name;
    }

    public Set<WorkflowNode> getPrevNodes() {
        return _prevNodes;
    }

    public Set<WorkflowNode> getNextNodes() {
        return _nextNodes;
    }

    public String getName() {
        return _name;
    }
}
