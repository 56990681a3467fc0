/*
 * Places each decorator in its group at the centre of its edge's bounds. It hides the decorator
 * when the edge is hidden or the layout is disabled.
 */
package com.lorlarix.footprints.cmdb;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import prefuse.action.layout.Layout;
import prefuse.visual.DecoratorItem;
import prefuse.visual.VisualItem;

class EdgeLabelLayout extends Layout {
	private boolean disabled = false;

	public EdgeLabelLayout(String group, boolean disabled) {
		super(group);
		this.disabled = disabled;
	}

	public void setDisabled(boolean disabled) {
		synchronized (this) {
			this.disabled = disabled;
		}
	}

	public void run(double frac) {
		Iterator iter = m_vis.items(m_group);
		while (iter.hasNext()) {
			DecoratorItem item = (DecoratorItem) iter.next();
			VisualItem edge = item.getDecoratedItem();

			if (edge.isVisible() && !disabled) {
				item.setVisible(true);
				Rectangle2D bounds = edge.getBounds();

				// Example: an edge whose bounds run from (0,0) to (100,40) puts its label at
				// (50,20).
				setX(item, null, bounds.getCenterX());
				setY(item, null, bounds.getCenterY());
			} else {
				item.setVisible(false);
			}
		}
	}
}
