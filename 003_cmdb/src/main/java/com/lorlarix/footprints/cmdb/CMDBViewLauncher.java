/*
 * Hosts the CMDBView applet in a desktop window by playing both stub and context for it. main
 * reads name=value arguments into the parameter map, then opens the window on the event thread and
 * starts the applet there. The applet then asks this object for its parameters, base URLs, images
 * and streams. Documents it asks to show are opened in the desktop browser where one is available.
 */
package com.lorlarix.footprints.cmdb;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Runs CMDBView in a window, doing the part of the applet host: the arguments are the applet
 * parameters as name=value (cmdb_xml_url, ci_type_id, ci_id, the maps and texts CMDBView reads).
 */
public class CMDBViewLauncher implements AppletStub, AppletContext {

	/**
	 * Filled by main before the window opens; the applet reads it through getParameter.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Named streams the applet stores and reads back while it runs; they are kept in memory only.
	 */
	private Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private CMDBView applet = new CMDBView();

	public static void main(String[] args) throws Exception {
		final CMDBViewLauncher launcher = new CMDBViewLauncher();
		for (String arg : args) {
			// A limit of 2 keeps later '=' signs in the value, so "a=b=c" maps a to "b=c"; an
			// argument with no '=' makes pair[1] throw.
			String pair[] = arg.split("=", 2);
			launcher.params.put(pair[0], pair[1]);
		}
		// invokeAndWait makes main return only after the window is shown and the applet started,
		// which lets callers look up the frame right after main returns.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				launcher.open();
			}
		});
	}

	void open() {
		JFrame frame = new JFrame("CMDB");
		// Closing the window ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The stub is set before init so that getParameter already works inside init.
		applet.setStub(this);
		frame.add(applet);
		frame.setSize(1024, 768);
		frame.setVisible(true);
		// init, then start, as a browser would, run after the frame is visible.
		applet.init();
		applet.start();
		frame.validate();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			// The working directory serves as document base, so relative URLs the applet builds
			// resolve against it.
			return new File(".").toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		// Returns null for a parameter that was not given.
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// There is only one applet, so any name returns it.
		return applet;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.<Applet> singletonList(applet));
	}

	public void showDocument(URL url) {
		// The target frame name is ignored in both forms.
		showDocument(url, null);
	}

	public void showDocument(URL url, String target) {
		System.out.println("Show document: " + url);
		try {
			// The URL is always printed; it is opened only where the desktop API is supported, and
			// any failure is printed rather than thrown.
			if (Desktop.isDesktopSupported())
				Desktop.getDesktop().browse(url.toURI());
		} catch (Exception e) {
			System.err.println("Cannot open " + url + ": " + e);
		}
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
