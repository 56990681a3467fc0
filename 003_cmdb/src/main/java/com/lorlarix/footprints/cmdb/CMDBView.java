/*
 * Reads the applet parameters into public fields, turning each comma-separated map into key/value
 * rows and parsing the colour and numeric settings, then builds the graph view and adds it to the
 * content pane. getAuthenString supplies the credentials for later server requests.
 */
package com.lorlarix.footprints.cmdb;

import java.awt.Color;

import prefuse.util.ColorLib;
import prefuse.util.ui.JPrefuseApplet;
import prefuse.util.ui.UILib;

//---------------------------------------------------------------------

/**
 * The applet front-end.
 */
public class CMDBView extends JPrefuseApplet {

	private static final long serialVersionUID = 1L;

	public String ctid, cid;
	public Color background_color;
	public int max_label_width, distance_value;
	public String ci_color_map[][], text_color_map[][], rel_color_map[][],
			ci_type_map[][], rel_type_map[][], ci_include[][], rel_include[][];

	public CMDBViewGraph cvg;

	/**
	 * Convert an APPLET parameter string to a mapping for rendering.
	 */
	private static String[][] getMap(String param) {
		// Example: "a=red,b=blue" becomes {{"a","red"},{"b","blue"}}; an entry without "=" becomes
		// a one-element row, and a null parameter makes split throw.
		String pairings[] = param.split(",");
		String map[][] = new String[pairings.length][];
		for (int i = 0; i < pairings.length; i++) {
			map[i] = new String[2];
			map[i] = pairings[i].split("=");
		}
		return map;
	}

	// ------------------------------------------------------------------------

	public void init() {

		ctid = this.getParameter("ci_type_id");
		cid = this.getParameter("ci_id");
		ci_color_map = getMap(this.getParameter("ci_color_map"));
		ci_type_map = getMap(this.getParameter("ci_type_map"));
		text_color_map = getMap(this.getParameter("text_color_map"));
		rel_type_map = getMap(this.getParameter("rel_type_map"));
		rel_color_map = getMap(this.getParameter("rel_color_map"));
		rel_color_map = getMap(this.getParameter("rel_color_map"));

		background_color = new Color(ColorLib.hex(this
				.getParameter("background_color")));

		ci_include = getMap(this.getParameter("ci_include"));
		rel_include = getMap(this.getParameter("rel_include"));

		max_label_width = Integer.parseInt(this
				.getParameter("max_label_width"));
		distance_value = Integer.parseInt(this.getParameter("distance_value"));

		UILib.setPlatformLookAndFeel();

		// The graph is created last, so every parameter field is already set when it is built.
		this.getContentPane().add(cvg = new CMDBViewGraph(this));

	}

	/**
	 * Construct a string containing authentication information to pass along
	 * when making new requests of the server.
	 */
	public String getAuthenString() {
		// The leading "&" lets this be appended to a URL that already has a query; an unset
		// parameter appears as the text "null".
		return "&CMDB_ID=" + this.getParameter("cmdb_id") + "&USER="
				+ this.getParameter("cmdb_user") + "&MRP="
				+ this.getParameter("cmdb_mrp");
	}

}
