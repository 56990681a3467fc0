package com.lorlarix.footprints.cmdb;

import java.awt.Image;
import java.text.BreakIterator;

import prefuse.render.LabelRenderer;
import prefuse.visual.VisualItem;

//A pseudo-multi line label renderer which uses word wrapping (it
//inserts line separators in appropriate locations as line breaks).

class MultiLineLabelRenderer extends LabelRenderer {
	//enabled/disabled flags for icons and text are visual overrides
	//wherein the text or the icon can be hidden without conditionally
	//removing the strings or images from the data table. They basically
	//act as visual filters like all of the other filters in the app.
	private boolean text_disabled;
	private boolean icon_disabled;
	
	private int max_label_width;

	/**
	 * Wrap a string with line separators (html break tags by default) at
	 * reasonable line breaks based on string length. Suitable for use with
	 * multi-line Java labels.
	 * 
	 */
	public static String wrap(String string, String lineSeparator,
			int wrapLength) {
		if (string == null || string == "")
			return "";
		int stringLength = string.length();
		if (lineSeparator == "")
			lineSeparator = "<br>";

		// The capacity is only an estimate of two separators per wrapLength characters. A
		// wrapLength of zero throws here.
		StringBuffer sb = new StringBuffer(stringLength + stringLength
				/ wrapLength * 2 * lineSeparator.length());
		BreakIterator lineIterator = BreakIterator.getLineInstance();
		lineIterator.setText(string);
		int start = lineIterator.first();
		int lineStart = start;
		// Each step covers one break segment from start to end. lineStart marks where the current
		// output line began.
		for (int end = lineIterator.next(); end != BreakIterator.DONE; start = end, end = lineIterator
				.next()) {
			// With wrapLength 10, "alpha beta gamma" gives "alpha " + separator + "beta " + separator + "gamma". A
			// truncated label is wrapLength-1 characters long, and a wrapLength below 4 makes
			// substring throw.
			if (end - lineStart < wrapLength)
				sb.append(string.substring(start, end));
			else if (end - start >= wrapLength) // a single segment too long
												// for a line truncates the
												// whole label
				return string.substring(0, wrapLength - 4) + "...";
			else {
				sb.append(lineSeparator);
				sb.append(string.substring(start, end));
				lineStart = start;
			}
		}

		return sb.toString();
	}

	/**
	 * Create a new LabelRenderer using the given text and image fields, the
	 * maximum label width and the initial disabled flags.
	 */
	public MultiLineLabelRenderer(String label, String img, int max_label_width, 
			boolean text_disabled, boolean icon_disabled) {
		super(label, img);
		this.max_label_width = max_label_width;
		this.text_disabled = text_disabled;
		this.icon_disabled = icon_disabled;
	}
	
	public void setTextDisabled(boolean disabled) {
		synchronized (this) {
			text_disabled = disabled;
		}
	}
	
	public void setIconDisabled(boolean disabled) {
		synchronized (this) {
			icon_disabled = disabled;
		}
	}

	@Override
	protected Image getImage(VisualItem item) {
		// Returning null draws no icon while the image field stays in the data.
		if ( icon_disabled ) return null;
		else return super.getImage(item);
	}
	
	protected String getText(VisualItem item) {
		// Lines are split with "\n" for the base renderer. Disabled or missing text yields three
		// spaces rather than an empty label.
		if (item.canGetString(m_labelName) && !text_disabled)
			return MultiLineLabelRenderer.wrap(
					item.getString(m_labelName), "\n", max_label_width);
		else
			return "   ";
	}
}
