package com.lorlarix.footprints.business.container.definition.traversal;

import com.google.common.collect.Sets;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Visits each node reachable from the start node exactly once, in breadth-first order.
 */
public abstract class BreadthFirstGraphTraversal<N, E> implements GraphTraversal<N,E> {

	private void startTraversal(N node) {
		Queue<N> queue = new LinkedList<N>();
		Set<N> visited = Sets.newHashSet();
			
		queue.add(node);
		while(!queue.isEmpty()) {
			N currentNode = queue.remove();			
			// A node may be queued more than once before it is visited
			if (!visited.add(currentNode)) continue;
			// The node is visited before its neighbours are queued.
			visitNode(currentNode);			
			for (E edge : getNodeEdges(currentNode)) {
				N oppositeNode = getOppositeNode(edge, currentNode);
					// This check only prunes the queue. A node still waiting in the queue can be
					// added again, and the check on removal skips it.
					if (!visited.contains(oppositeNode)) queue.add(oppositeNode);
			}
		}
	}
	
	@Override
	public void startTraversal(N node, NodeVisitor... visitors) {
		// Earlier visitors are dropped, so only the visitors passed here see this traversal's
		// nodes.
		clearNodeVisitors();
		for (NodeVisitor<N> visitor : visitors ) {
			registerNodeVisitor(visitor);
		}
		startTraversal(node);
	}
	
	/**
	 * Callback to visit a node 
	 */
	protected abstract void visitNode(N node);
	
	/*
	 * Returns the opposite node for the specified edge
	 */
	protected abstract N getOppositeNode(E edge, N node);
	
	/*
	 * Returns the edges for a specific node
	 */
	protected abstract Iterable<E> getNodeEdges(N node);
}
