/*
 * Lets buttons zoom the display in or out by one wheel-sized step, always around the display's
 * centre.
 */
package com.lorlarix.footprints.cmdb;

import java.awt.Point;

import prefuse.Display;
import prefuse.controls.WheelZoomControl;

class ClickableWheelZoomControl extends WheelZoomControl {

	private Point m_point = new Point();
	private Display display;

	public ClickableWheelZoomControl(Display display) {
		this.display = display;
	}

	public void zoomIn() {
		zoomByClick(1);
	}

	public void zoomOut() {
		zoomByClick(-1);
	}

	// Zooms around the center of the display, as a wheel step would
	public void zoomByClick(int click) {
		m_point.x = display.getWidth() / 2;
		m_point.y = display.getHeight() / 2;
		// The factor is 1 + 0.1 × click, so zoomIn scales by 1.1 and zoomOut by 0.9.
		zoom(display, m_point, (1 + 0.1f * click), false);
	}
}
