package com.lorlarix.footprints.cmdb;

import java.util.Iterator;

import prefuse.Visualization;
import prefuse.action.ItemAction;
import prefuse.data.expression.NotPredicate;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

/**
 * CI's that aren't connected to anything by visible relationships and aren't
 * marked as focus items are hidden.
 */
class CleanUpCIs extends ItemAction {
	public CleanUpCIs() {
		// Focus items are excluded by the predicate, so they stay visible even with no visible
		// relationships.
		super("graph.nodes", new NotPredicate(new InGroupPredicate(
				Visualization.FOCUS_ITEMS)));
	}

	public void process(VisualItem item, double frac) {
		NodeItem n = (NodeItem) item;
		Iterator iter = n.edges();
		// A CI with no relationships at all ends up hidden.
		boolean node_visible = false;
		while (iter.hasNext()) {
			EdgeItem e = (EdgeItem) iter.next();
			node_visible |= e.isVisible();
		}
		n.setVisible(node_visible);
	}
}
