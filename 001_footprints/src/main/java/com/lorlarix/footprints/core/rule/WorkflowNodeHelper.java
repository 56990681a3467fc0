/*
 * Answers whether a named stage lies before or after a workflow node by walking the graph lazily
 * in one direction, stopping at the first node with that name. Each walk owns an identity-based
 * visited set, so cycles end and shared nodes are walked once.
 */
package com.lorlarix.footprints.core.rule;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
public class WorkflowNodeHelper {
    
    /**
     * The node itself counts, so asking about a node's own name returns true from both methods.
     */
    public boolean isAncestor(WorkflowNode node, String workflowStage) {
        return containsNodeName(flattenPrev(node), workflowStage);    
    }

    public boolean isDescendant(WorkflowNode node, String workflowStage) {
        return containsNodeName(flattenNext(node), workflowStage);    
    }


    private boolean containsNodeName(Stream<WorkflowNode> stream, String workflowStage) {
        // Reaching a node with a null name throws a NullPointerException; a null stage simply
        // never matches.
        return stream.anyMatch(i -> i.getName().equals(workflowStage));
    }

    // The node itself followed by all nodes reachable through its next nodes
    private Stream<WorkflowNode> flattenNext(WorkflowNode workflowNode) {
        Set<WorkflowNode> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        visited.add(workflowNode);
        return flattenNext(workflowNode, visited);
    }

    private Stream<WorkflowNode> flattenNext(WorkflowNode workflowNode, Set<WorkflowNode> visited) {
        // filter(visited::add) lets a node through only the first time it is seen. In a loop A to
        // B to A, B is walked and A is not entered again.
        return Stream.concat(
                Stream.of(workflowNode)
                , workflowNode.getNextNodes().stream().filter(visited::add).flatMap(n -> flattenNext(n, visited)));
    }
    
    // The node itself followed by all nodes reachable through its previous nodes
    private Stream<WorkflowNode> flattenPrev(WorkflowNode workflowNode) {
        Set<WorkflowNode> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        visited.add(workflowNode);
        return flattenPrev(workflowNode, visited);
    }

    private Stream<WorkflowNode> flattenPrev(WorkflowNode workflowNode, Set<WorkflowNode> visited) {
        return Stream.concat(
                Stream.of(workflowNode)
                , workflowNode.getPrevNodes().stream().filter(visited::add).flatMap(n -> flattenPrev(n, visited)));
    }

}
