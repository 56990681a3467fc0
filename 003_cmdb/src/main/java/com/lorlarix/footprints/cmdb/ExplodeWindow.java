/*
 * Shows a graph display in its own frame, with a button row below it. Copy paints the display into
 * an image and puts it on the system clipboard. Close sends a window-closing event. The title and
 * button texts come from applet parameters, and the button row takes the applet's background
 * colour.
 */
package com.lorlarix.footprints.cmdb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import prefuse.Display;

//---------------------------------------------------------------------

class ExplodeWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	private Display display;
	JButton close_button, copy_button;

	public ExplodeWindow(Display d, CMDBView parent) {
		super(parent.getParameter("explode_title"));

		this.setLayout(new BorderLayout());

		display = d;

		// Add the graph display window to the explode window
		this.add(d, BorderLayout.CENTER);

		JPanel ctrl = new JPanel(new FlowLayout());
		ctrl.setBackground(parent.background_color);

		ctrl.add(copy_button = new JButton(parent.getParameter("copy_text")));
		copy_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GraphicsEnvironment ge = GraphicsEnvironment
						.getLocalGraphicsEnvironment();
				GraphicsDevice gd = ge.getDefaultScreenDevice();
				GraphicsConfiguration gc = gd.getDefaultConfiguration();
				// The image matches the display's current size and the default screen's format;
				// BITMASK transparency keeps each pixel either opaque or fully transparent.
				BufferedImage bImage = gc.createCompatibleImage(
						display.getWidth(), display.getHeight(),
						Transparency.BITMASK);
				display.paint(bImage.getGraphics());
				ImageSelection imgSel = new ImageSelection(bImage);
				Toolkit.getDefaultToolkit().getSystemClipboard()
						.setContents(imgSel, null);
			}
		});

		ctrl.add(close_button = new JButton(parent.getParameter("close_text")));
		close_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Dispatching WINDOW_CLOSING rather than disposing directly sends the close
				// through the frame's default close operation and any window listeners.
				dispatchEvent(new WindowEvent(ExplodeWindow.this,
						WindowEvent.WINDOW_CLOSING));
			}
		});

		// Add the control panel to the explode window
		this.add(ctrl, BorderLayout.SOUTH);
	}
}
