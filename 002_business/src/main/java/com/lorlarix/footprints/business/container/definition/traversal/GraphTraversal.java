package com.lorlarix.footprints.business.container.definition.traversal;

public interface GraphTraversal<N, E> {
	
	/**
	 * Receives each reachable node once per traversal. clearState runs on registration, so one
	 * instance can be reused.
	 */
	public static interface NodeVisitor<N>{
		void visit(N node);
		void clearState();
	}
	
	/**
	 * Starts the traversal from the specified node for the set of node visitors provided.<br/>
	 * If there are node visitors already registered these must be removed.
	 * 
	 * @param node
	 * @param visitors
	 */
	public void startTraversal(N node, NodeVisitor... visitors);
	
	/**
	 * Configures the node visitors for the traversal
	 * @param visitor
	 */
	public void registerNodeVisitor(NodeVisitor<N> visitor);
	
	/**
	 * Clear node visitors
	 */
	public void clearNodeVisitors();
}
