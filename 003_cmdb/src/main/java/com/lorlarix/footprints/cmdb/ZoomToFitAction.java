package com.lorlarix.footprints.cmdb;

import java.awt.geom.Rectangle2D;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.util.GraphicsLib;
import prefuse.util.display.DisplayLib;

/**
 * Zooms and pans the display so that all visible items fit in it, with a margin.
 */
class ZoomToFitAction extends Action {

	public void run(double frac) {
		Visualization vis = getVisualization();
		Display display = vis.getDisplay(0);
		Rectangle2D bounds = vis.getBounds(Visualization.ALL_ITEMS);
		GraphicsLib.expand(bounds, 50 + (int) (1 / display.getScale()));
		DisplayLib.fitViewToBounds(display, bounds, 0);
	}
}
