/*
 * Hides each decorator item in the given group whose decorated edge is hidden; visible labels are
 * left unchanged, never shown again here.
 */
package com.lorlarix.footprints.cmdb;

import prefuse.action.ItemAction;
import prefuse.visual.DecoratorItem;
import prefuse.visual.VisualItem;

/**
 * Labels of hidden relationships need to be hidden.
 */
class CleanUpLabels extends ItemAction {
	public CleanUpLabels(String deco) {
		super(deco);
	}

	public void process(VisualItem item, double frac) {
		DecoratorItem di = (DecoratorItem) item;
		VisualItem edge = di.getDecoratedItem();
		if (!edge.isVisible()) {
			item.setVisible(false);
		}
	}
}
