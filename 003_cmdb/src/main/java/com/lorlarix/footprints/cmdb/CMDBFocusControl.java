package com.lorlarix.footprints.cmdb;

import java.awt.event.MouseEvent;
import java.net.URL;

import prefuse.controls.FocusControl;
import prefuse.util.ui.UILib;
import prefuse.visual.VisualItem;

//---------------------------------------------------------------------

/**
 * Node focus/navigation.
 */
class CMDBFocusControl extends FocusControl {

	CMDBView applet;
	CMDBViewGraph graph;

	/**
	 * Creates a new focus control.
	 * 
	 * @param applet
	 *            the applet providing parameters and the document context
	 * @param graph
	 *            the graph to navigate
	 * @param clicks
	 *            the number of clicks needed to change the focus
	 */
	public CMDBFocusControl(CMDBView applet, CMDBViewGraph graph, int clicks) {
		super(clicks);
		this.applet = applet;
		this.graph = graph;
	}

	/**
	 * Moves the graph to the clicked CI and shows its details document.
	 */
	public void itemClicked(VisualItem item, MouseEvent e) {

		// Items rejected by the filter get no handling here and are not passed to the superclass
		// either.
		if (!filterCheck(item)) {
			return;
		}

		// Only the configured button and exact click count act, and clicking the item already in
		// focus skips navigation.
		if (UILib.isButtonPressed(e, button) && e.getClickCount() == ccount
				&& item != curFocus) {

			String ci_id, ci_type_id, authen;

			ci_id = item.getString("ci_id");
			ci_type_id = item.getString("ci_type_id");

			// The graph is moved to the clicked CI before the nav buttons are refreshed, so they
			// reflect the new position.
			graph.setCI(ci_type_id, ci_id, true);

			graph.updateNavButtonState();

			authen = applet.getAuthenString();

			// Every appended field starts with '&', so the details URL parameter must already
			// include a query part.
			authen += "&ci_id=" + ci_id + "&ci_type_id=" + ci_type_id;

			try {
				URL url = new URL(applet.getParameter("cmdb_details_url")
						+ authen);
				applet.getAppletContext().showDocument(url,
						applet.getParameter("cmdb_details_target"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The superclass still receives every click that passed the filter, including focus
		// changes.
		super.itemClicked(item, e);
	}

}
