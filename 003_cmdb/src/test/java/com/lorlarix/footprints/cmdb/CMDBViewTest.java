/*
 * Drives the CMDB viewer end to end through its launcher, with the sample parameter file and the
 * sample graph, and checks the graph it loads. The test then stops the layout, zooms in until
 * nodes leave the screen, and fits them back. It also explodes the view and copies it to the
 * clipboard. A second test checks label wrapping by width.
 */
package com.lorlarix.footprints.cmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Assume;
import org.junit.Test;

import prefuse.activity.Activity;
import prefuse.activity.ActivityAdapter;
import prefuse.visual.VisualItem;

public class CMDBViewTest {

	@Test
	public void showsFitsAndCopiesTheSampleGraph() throws Exception {
		// The viewer needs a screen, so the test is skipped in a headless environment.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		List<String> args = new ArrayList<String>(Files.readAllLines(Paths.get(getClass().getResource(
				"cmdb-sample-params.txt").toURI())));
		args.add("cmdb_xml_url=" + getClass().getResource("cmdb-sample.graphml") + "?");
		// main returns only once the window is shown, so the frame can be looked up right after.
		CMDBViewLauncher.main(args.toArray(new String[0]));
		JFrame frame = null;
		// The frame titled "CMDB" that is still displayable is taken; if there are several, the
		// last match wins.
		for (Frame f : Frame.getFrames())
			if ("CMDB".equals(f.getTitle()) && f.isDisplayable())
				frame = (JFrame) f;
		CMDBViewGraph cvg = ((CMDBView) frame.getContentPane().getComponent(0)).cvg;

		// Counts, the focused item and the table cell all come from the sample graph file.
		assertEquals(4, cvg.vis.getGroup(CMDBViewGraph.nodes).getTupleCount());
		assertEquals(3, cvg.vis.getGroup(CMDBViewGraph.edges).getTupleCount());
		assertEquals(4, cvg.focus_ci.getInt("ci_id"));
		assertEquals(2, cvg.ciTableModel.getValueAt(1, 2));

		// the endless layout starts once "draw" has run; stop it so the nodes keep still
		Activity layout = cvg.vis.getAction("layout");
		// Polls every 10 ms and fails after 10 seconds if the layout never starts.
		for (long end = System.currentTimeMillis() + 10000; !layout.isRunning(); Thread.sleep(10))
			assertTrue("the layout did not start", System.currentTimeMillis() < end);
		EventQueue.invokeAndWait(() -> {
			// The clicks run on the event thread; twenty zoom-ins push the nodes off screen so
			// that the fit check below can tell a change.
			cvg.stop_button.doClick();
			for (int i = 0; i < 20; i++)
				cvg.zoom_in_button.doClick();
		});
		assertFalse(allNodesShown(cvg));
		// The latch is counted down when the zoom-to-fit activity finishes, so the bounds are
		// checked only after the view has moved.
		CountDownLatch fitted = new CountDownLatch(1);
		cvg.zoom_to_fit.addActivityListener(new ActivityAdapter() {
			public void activityFinished(Activity a) {
				fitted.countDown();
			}
		});
		cvg.zoom_to_fit.run();
		assertTrue(fitted.await(10, TimeUnit.SECONDS));
		assertTrue(allNodesShown(cvg));

		EventQueue.invokeAndWait(() -> {
			cvg.explode_button.doClick();
			((ExplodeWindow) cvg.explode_window).copy_button.doClick();
			((ExplodeWindow) cvg.explode_window).close_button.doClick();
		});
		// The copy button should leave an image on the system clipboard.
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard()
				.getData(DataFlavor.imageFlavor) instanceof BufferedImage);
		EventQueue.invokeAndWait(frame::dispose);
	}

	@Test
	public void wrapsALabelOfSeveralWordsWithinItsWidth() {
		// each line shorter than the width of 10: "beta gamma" would be 10 long
		assertEquals("alpha \nbeta \ngamma", MultiLineLabelRenderer.wrap("alpha beta gamma", "\n", 10));
	}

	private static boolean allNodesShown(CMDBViewGraph cvg) {
		// The visible area starts at the origin with the display's size. Each node's bounds are
		// mapped through the display transform into screen coordinates, and one node outside that
		// area gives false.
		Rectangle screen = new Rectangle(cvg.display.getSize());
		for (Iterator it = cvg.vis.items(CMDBViewGraph.nodes); it.hasNext();)
			if (!screen.contains(cvg.display.getTransform().createTransformedShape(
					((VisualItem) it.next()).getBounds()).getBounds2D()))
				return false;
		return true;
	}
}
