package com.lorlarix.footprints.cmdb;

import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.data.io.GraphMLReader;
import prefuse.visual.VisualItem;

public class ZoomToFitActionTest {

	@Test
	public void fitsTheSampleGraphIntoTheDisplay() throws Exception {
		Graph graph = new GraphMLReader().readGraph(getClass().getResource("cmdb-sample.graphml"));
		Visualization vis = new Visualization();
		vis.addGraph("graph", graph);
		Display display = new Display(vis);
		display.setSize(400, 300);
		int i = 0;
		for (java.util.Iterator it = vis.items("graph.nodes"); it.hasNext(); i++) {
			VisualItem item = (VisualItem) it.next();
			item.setX(i * 1000);
			item.setY(i * 700);
		}
		ZoomToFitAction zoom = new ZoomToFitAction();
		vis.putAction("zoom", zoom);

		zoom.run(0);

		Rectangle2D screen = new Rectangle2D.Double(0, 0, 400, 300);
		for (java.util.Iterator it = vis.items("graph.nodes"); it.hasNext();) {
			VisualItem item = (VisualItem) it.next();
			Point2D p = display.getTransform().transform(new Point2D.Double(item.getX(), item.getY()), null);
			assertTrue(p + " lies outside the display", screen.contains(p));
		}
		assertTrue(display.getScale() < 0.2);
	}
}
