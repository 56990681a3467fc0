/*
 * Walks definition versions breadth first by plugging them into the generic traversal. A version's
 * edges are its outgoing relations, and the opposite node is each relation's target version. Every
 * reached version is handed to the registered visitors. The visitor list stays on this component
 * between calls, and each startTraversal clears it and registers the new visitors before walking.
 */
package com.lorlarix.footprints.business.container.definition.traversal;

import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class BreadthFirstDefinitionVersionGraphTraversal
		extends BreadthFirstGraphTraversal<DefinitionVersion, DefinitionRelation>
		implements DefinitionVersionGraphTraversal {
	/**
	 * Visitors are called in registration order, and registering one clears its state first, so
	 * results left from an earlier traversal are discarded.
	 */
	private List<NodeVisitor<DefinitionVersion>> _visitors = new ArrayList<NodeVisitor<DefinitionVersion>>();

	@Override
	public void registerNodeVisitor(NodeVisitor<DefinitionVersion> visitor) {
		visitor.clearState();
		_visitors.add(visitor);
	}

	@Override
	public void clearNodeVisitors() {
		_visitors.clear();
	}

	@Override
	protected void visitNode(DefinitionVersion definitionVersion) {
		for (NodeVisitor<DefinitionVersion> visitor : _visitors) {
			visitor.visit(definitionVersion);
		}
	}

	@Override
	protected Iterable<DefinitionRelation> getNodeEdges(DefinitionVersion definitionVersion) {
		return definitionVersion.getToDefinitionRelations();
	}

	@Override
	protected DefinitionVersion getOppositeNode(DefinitionRelation toDefinitionRelation, DefinitionVersion definitionVersion) {
		// Checked only when assertions are enabled; it guards that the relation really leaves the
		// current version, since getNodeEdges supplies outgoing relations only.
		assert toDefinitionRelation.getFromDefinitionVersion().equals(definitionVersion);
		return toDefinitionRelation.getToDefinitionVersion();
	}
}
