package com.lorlarix.footprints.cmdb;

import prefuse.action.ItemAction;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;

/**
 * Relationships that refer to hidden CI's need to be hidden.
 */
class CleanUpRels extends ItemAction {
	public CleanUpRels() {
		super("graph.edges");
	}

	public void process(VisualItem item, double frac) {
		EdgeItem e = (EdgeItem) item;

		VisualItem src_i = e.getSourceItem();
		VisualItem tar_i = e.getTargetItem();

		// This only hides. A relationship with both ends visible keeps whatever visibility it
		// already had.
		if (!src_i.isVisible() || !tar_i.isVisible()) {
			e.setVisible(false);
		}

	}
}
