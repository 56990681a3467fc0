/*
 * Shows configuration items and their relationships as an interactive force-directed graph in the
 * top half of a split pane, with filter tables, a distance spinner, feature toggles and navigation
 * buttons in the bottom half. Each control first updates shared state: the distance, the include
 * flags in ci_include and rel_include (the same arrays the parent holds), or current_node. It then
 * calls getGraphData, which fetches GraphML for that state, refreshes the per-type counts and
 * builds a new Visualization through getVisualization. After that, setFocus pins the current node.
 * Changes to the focus group arrive in tupleSetChanged, which fixes the chosen node and highlights
 * its edges. The "layout" animation runs until setAnimation(false) cancels it.
 */
package com.lorlarix.footprints.cmdb;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.assignment.SizeAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.controls.ZoomToFitControl;
import prefuse.data.Graph;
import prefuse.data.Schema;
import prefuse.data.Tuple;
import prefuse.data.event.TupleSetListener;
import prefuse.data.expression.Predicate;
import prefuse.data.expression.parser.ExpressionParser;
import prefuse.data.io.GraphMLReader;
import prefuse.data.tuple.TupleSet;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.PrefuseLib;
import prefuse.util.force.ForceSimulator;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

/**
 * Acts as listener for two sources: the Visualization's focus group (tupleSetChanged) and the
 * distance spinner model (stateChanged).
 */
class CMDBViewGraph extends JSplitPane implements TupleSetListener, ChangeListener {
    private static final long serialVersionUID = 1L;
    
    /**
     * Group name under which getVisualization registers the graph; prefuse derives the node and
     * edge subgroup names below by appending ".nodes" and ".edges".
     */
    static final String graph = "graph";
    static final String nodes = graph + ".nodes";
    static final String edges = graph + ".edges";
    /**
     * Upper and lower bounds of the distance spinner; hops also serves as its step size.
     */
    private static final int maxhops = 10;
    private static final int hops = 1;
    /**
     * Schema for the label items that decorate highlighted edges; the static block below sets its
     * defaults.
     */
    private static final Schema LABEL_SCHEMA = PrefuseLib
            .getVisualItemSchema();

    Graph graph_data; // graph data
    Visualization vis; // Model
    Display display; // View
    SpinnerNumberModel snm;
    JPanel ctrls; // GUI
    /**
     * Most recently focused node, set by setFocus after each load and by tupleSetChanged when the
     * focus group changes.
     */
    NodeItem focus_ci;
    JCheckBox ci_text_cb;
    /**
     * The three *_on flags track the checkboxes and are read when each new Visualization is built,
     * so a reload keeps the renderer settings the user last chose.
     */
    boolean ci_text_on;
    JCheckBox ci_icon_cb;
    boolean ci_icon_on;
    JCheckBox rel_text_cb;
    boolean rel_text_on;
    /**
     * Number of hops requested from the server; changed only through the spinner (stateChanged).
     */
    int distance;
    JButton settings_button;
    JButton stop_button;
    JButton zoom_in_button;
    JButton zoom_out_button;
    JButton zoom_100_button;
    JButton home_button;
    JButton back_button;
    JButton forward_button;
    JButton explode_button;
    JButton help_button;
    JFrame explode_window;
    DecoratedDragControl drag_control;
    EdgeLabelLayout edge_label_layout;
    ClickableWheelZoomControl wheel_zoom;
    ZoomToFitAction zoom_to_fit;
    MultiLineLabelRenderer node_label_renderer;
    /**
     * True while the "layout" activity is cancelled; setAnimation keeps it in step with the stop
     * button's text.
     */
    private boolean isAnimationStopped  = false;

    static {
        // Edge labels ignore the mouse and are drawn in gray level 0, which is black, with a
        // 6-point font.
        LABEL_SCHEMA.setDefault(VisualItem.INTERACTIVE, false);
        LABEL_SCHEMA.setDefault(VisualItem.TEXTCOLOR, ColorLib.gray(0));
        LABEL_SCHEMA.setDefault(VisualItem.FONT, FontLib.getFont("Tahoma", 6));
    }
    CMDBView parent;
    /**
     * Rows of {type id, "true"/"false"}; the flag is kept as a string and parsed with
     * Boolean.parseBoolean wherever it is read.
     */
    String ci_include[][];
    /**
     * Holds two entries per relationship type: index row*2 for the table's column 1 and row*2+1
     * for column 2.
     */
    String rel_include[][];
    TableModel ciTableModel;
    /**
     * Node now shown, as {ci type, ci id}; setCI compares against it to skip reloading the same
     * node.
     */
    String current_node[] = new String[2];
    /**
     * Breadcrumb entries of String[2] {type, id}; only setCI with breadCrumb true pushes, so
     * Home/Back/Forward move the cursor without adding entries.
     */
    Stack history = new Stack();
    /**
     * Index in history of the entry now shown; the navigation buttons read and move it.
     */
    int history_cursor;

    /**
     * Must run only after the constructor has created ciTableModel, display, drag_control and
     * stop_button, because all of them are used here.
     */
    protected void getGraphData() {
        // loads the GraphML for the current node and builds the graph

        // optional filters
        Cursor old_cursor = getCursor();
        // The cursor is restored on both the failure path and the success path, so a failed load
        // never leaves the wait cursor showing.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        StringBuffer ci_filter = new StringBuffer("&ci_filter=");
        // Only types whose flag is "true" are sent; e.g. {{"3","true"},{"5","false"},{"7","true"}}
        // gives "&ci_filter=3,7,", and the deleteCharAt below trims the final comma.
        for (int i = 0; i < ci_include.length; i++) {
            if (Boolean.parseBoolean(ci_include[i][1])) {
                ci_filter.append(ci_include[i][0]);
                ci_filter.append(",");
            }
        }
        // Removes the last character, which is the comma after the final included id.
        ci_filter.deleteCharAt(ci_filter.length() - 1);

        StringBuffer rel_filter = new StringBuffer("&rel_filter=");
        for (int i = 0; i < rel_include.length; i++) {
            if (Boolean.parseBoolean(rel_include[i][1])) {
                rel_filter.append(rel_include[i][0]);
                rel_filter.append(",");
            }
        }
        rel_filter.deleteCharAt(rel_filter.length() - 1);
        // random parameter so the request is not served from a cache
        String randomizer = "&rand=" + Math.round(Math.random() * 10000);
        // Request URL: base URL, then the authentication string, both filters, the focus node, the
        // hop distance and a random number from 0 to 10000 that makes each URL differ so no cached
        // reply is reused.
        String url = parent.getParameter("cmdb_xml_url")
                + parent.getAuthenString() + ci_filter + rel_filter
                + "&ci_type=" + current_node[0] + "&ci=" + current_node[1]
                + "&distance=" + distance + randomizer;
        // Logs the full request URL to standard output.
        System.out.println(url);
        try {
            // Any exception here (bad URL, I/O, parse error) goes to the catch below, before the
            // displayed Visualization is touched.
            graph_data = new GraphMLReader().readGraph(new URL(url));
            System.out
                    .println("Number of CIs loaded: " + graph_data.getNodeCount());
            Iterator iter = graph_data.getNodes().tuples();
            // Per-type node counts, indexed like ci_include; row j of the CI table shows
            // ci_include row j, so the two arrays are expected to line up row for row.
            int ci_count[] = new int[ci_include.length];
            while (iter.hasNext()) {
                Tuple t = (Tuple) iter.next();
                for (int j = 0; j < ci_include.length; j++) {
                    // Compares with equals against the node's "ci_type_id" string, so a node whose
                    // type is not listed in ci_include is loaded but counted nowhere.
                    if (ci_include[j][0].equals(t.getString("ci_type_id")))
                        ci_count[j]++;
                }
            }
            for (int j = 0; j < ci_count.length; j++) {
                // Writes into column 2 of the CI table; the table's listener reacts only to column
                // 0, so these updates never start another load.
                ciTableModel.setValueAt(new Integer(ci_count[j]), j, 2);
            }
            System.out.println("Number of Relationships loaded: "
                    + graph_data.getEdgeCount());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to load or parse the GraphML is reported and the previous graph stays
            // on display.
            this.setCursor(old_cursor);
            JOptionPane.showMessageDialog(this, "The graph could not be loaded: "
                    + e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // From here the load has succeeded. setAnimation(true) restarts the layout only if it was
        // stopped. On the first load vis is still null and the flag is false, so neither branch
        // touches vis. getVisualization then replaces vis.
        this.setCursor(old_cursor);
        //Reset the animation flag and button text before building the new
        //visualization
        setAnimation(true);
        // update visualization
        display.setVisualization(getVisualization());
        // getVisualization creates a new EdgeLabelLayout on every load, so the drag control has to
        // be handed the fresh instance each time.
        drag_control.setLayout(edge_label_layout);
        // perform layout
        setFocus();
        // Running "draw" also starts "layout", because getVisualization chains the two with
        // runAfter.
        vis.run("draw");
    }

    /**
     * Builds every widget before the final setCI call, because that call loads the first graph and
     * needs ciTableModel, stop_button and the display in place.
     */
    public CMDBViewGraph(CMDBView applet) {
        super(JSplitPane.VERTICAL_SPLIT);

        parent = applet;
        
        // initialize settings from the applet parameters
        ci_icon_on = Boolean.parseBoolean(parent.getParameter("ci_icon_pref"));
        // Boolean.parseBoolean yields false for a missing (null) parameter or any text other than
        // "true" (case ignored), so each toggle defaults to off.
        ci_text_on = Boolean.parseBoolean(parent.getParameter("ci_text_pref"));
        rel_text_on = Boolean.parseBoolean(parent.getParameter("rel_text_pref"));
        distance = parent.distance_value;

        // Assigns the parent's arrays by reference, so toggling a flag here also changes
        // parent.ci_include and parent.rel_include, which the table models read directly.
        ci_include = parent.ci_include;
        rel_include = parent.rel_include;

        display = new Display();
        display.addControlListener(new CMDBFocusControl(parent, this, 1));
        // drag_control is assigned inside the call so it can be reached again in getGraphData.
        display.addControlListener(drag_control = new DecoratedDragControl());
        // setup label layout AFTER DecoratedDragControl constructor
        drag_control.setLayout(edge_label_layout);
        display.addControlListener(new PanControl());
        display.addControlListener(new ZoomControl());
        // wheel_zoom is kept so the zoom in/out buttons can drive the same control as the mouse
        // wheel.
        display.addControlListener(wheel_zoom = new ClickableWheelZoomControl(
                display));
        display.addControlListener(new ZoomToFitControl());
        display.setForeground(Color.GRAY);
        display.setBackground(parent.background_color);

        // setup toolbars
        snm = new SpinnerNumberModel(distance, hops, maxhops, hops);
        // The model starts at distance, with minimum 1, maximum 10 and step 1; SpinnerNumberModel
        // throws IllegalArgumentException if distance is outside 1..10.
        JSpinner spinner = new JSpinner(snm);
        // Each spinner change calls stateChanged, which reloads the graph with the new distance.
        snm.addChangeListener(this);
        spinner.setBackground(parent.background_color);

        JPanel left_panel = new JPanel();
        left_panel.setBackground(parent.background_color);
        left_panel.setLayout(new BoxLayout(left_panel, BoxLayout.Y_AXIS));

        // Connectivity Filter box
        GridBagConstraints cf_c = new GridBagConstraints();
        cf_c.fill = GridBagConstraints.BOTH;
        JPanel cf = new JPanel(new GridBagLayout());
        cf.setBackground(parent.background_color);
        JLabel distance_label = new JLabel(
                parent.getParameter("distance_text"));
        cf_c.gridx = 0;
        cf_c.gridx = 0;
        // The label gets weight 4 and the spinner weight 1, so any extra width in the box is
        // shared 4:1 between them.
        cf_c.weightx = 4;
        cf.add(distance_label, cf_c);
        cf_c.weightx = 1;
        cf_c.gridx = 4;
        cf_c.gridy = 0;
        cf.add(spinner, cf_c);
        cf.setBorder(BorderFactory.createTitledBorder(parent
                .getParameter("connectivity_filter_text")));

        // Feature Toggles box
        JPanel ft = new JPanel(new GridBagLayout());
        GridBagConstraints ft_c = new GridBagConstraints();
        ft.setBackground(parent.background_color);

        ft_c.fill = GridBagConstraints.BOTH;
        ft_c.weightx = 1;
        ft_c.weighty = 1;
        ft_c.gridx = 0;
        ft_c.gridy = 0;
        ft.add(new JLabel(parent.getParameter("ci_text") + ":"), ft_c);

        ft_c.gridx = 1;
        ft_c.gridy = 0;
        ft.add(ci_icon_cb = new JCheckBox(parent.getParameter("icon_text"),
                ci_icon_on), ft_c);
        ci_icon_cb.setBackground(parent.background_color);
        ci_icon_cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBox cb = (JCheckBox) e.getSource();
                // The flag is flipped rather than read from the checkbox, so it stays correct only
                // as long as each state change delivers exactly one item event.
                ci_icon_on = !ci_icon_on;
                if (cb.isSelected()) {
                    // Changes the renderer of the current Visualization at once; a later reload
                    // builds a new renderer from ci_icon_on instead.
                    node_label_renderer.setIconDisabled(false);
                } else {
                    node_label_renderer.setIconDisabled(true);
                }
                // Redraws so the icon change shows without waiting for a reload.
                vis.run("draw");
            }
        });
        ft_c.gridx = 2;
        ft_c.gridy = 0;
        ft.add(ci_text_cb = new JCheckBox(parent.getParameter("text_text"),
                ci_text_on), ft_c);
        ci_text_cb.setBackground(parent.background_color);
        ci_text_cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBox cb = (JCheckBox) e.getSource();
                ci_text_on = !ci_text_on;
                if (cb.isSelected()) {
                    node_label_renderer.setTextDisabled(false);
                } else {
                    node_label_renderer.setTextDisabled(true);
                }
                vis.run("draw");
            }
        });

        ft_c.gridx = 0;
        ft_c.gridy = 1;
        // The relation label spans columns 0 and 1, so the relation text checkbox at gridx 2 sits
        // under the CI text checkbox.
        ft_c.gridwidth = 2;
        ft.add(new JLabel(parent.getParameter("relation_text") + ":"), ft_c);
        ft_c.gridx = 2;
        ft_c.gridy = 1;
        ft.add(rel_text_cb = new JCheckBox(parent.getParameter("text_text"),
                rel_text_on), ft_c);
        rel_text_cb.setBackground(parent.background_color);
        rel_text_cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBox cb = (JCheckBox) e.getSource();
                rel_text_on = !rel_text_on;
                if (cb.isSelected()) {
                    // Acts on the EdgeLabelLayout of the current Visualization; later loads read
                    // rel_text_on when they create a new one.
                    edge_label_layout.setDisabled(false);
                } else {
                    edge_label_layout.setDisabled(true);
                }
                vis.run("draw");
            }
        });
        ft.setBorder(BorderFactory.createTitledBorder(parent
                .getParameter("feature_toggle")));

        // Zoom box
        JPanel zoom = new JPanel();
        zoom.setBackground(parent.background_color);
        // One row of eight cells, one for each toolbar button added below: home, back, forward,
        // zoom in, zoom out, zoom to fit, explode and help.
        zoom.setLayout(new GridLayout(1, 8));
        zoom.add(home_button = new JButton(parent.getParameter("home_text")));
        // Starts disabled; the three navigation buttons are enabled only through
        // updateNavButtonState.
        home_button.setEnabled(false);
        home_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Jumps to the first breadcrumb entry, which is the node loaded by the
                // constructor.
                String hist[] = (String[]) history.get(0);
                setCI(hist[0], hist[1]);
                // The cursor is reset after setCI because setCI with breadCrumb false leaves
                // history and the cursor unchanged.
                history_cursor = 0;
                updateNavButtonState();
            }
        });
        zoom.add(back_button = new JButton(parent.getParameter("back_text")));
        back_button.setEnabled(false);
        back_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pre-decrement moves the cursor before reading; e.g. cursor 2 loads entry 1 and
                // leaves the cursor at 1.
                String hist[] = (String[]) history.get(--history_cursor);
                setCI(hist[0], hist[1]);
                updateNavButtonState();
            }
        });
        zoom.add(forward_button = new JButton(parent
                .getParameter("forward_text")));
        forward_button.setEnabled(false);
        forward_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pre-increment moves the cursor one entry forward before reading; the button is
                // enabled only while cursor < size-1, so the index stays in range.
                String hist[] = (String[]) history.get(++history_cursor);
                setCI(hist[0], hist[1]);
                updateNavButtonState();
            }
        });
        zoom.add(zoom_in_button = new JButton(parent
                .getParameter("zoom_in_text")));
        zoom_in_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Goes through the wheel zoom control, so button and mouse wheel zoom the same
                // display.
                wheel_zoom.zoomIn();
            }
        });
        zoom.add(zoom_out_button = new JButton(parent
                .getParameter("zoom_out_text")));
        zoom_out_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wheel_zoom.zoomOut();
            }
        });
        zoom.add(zoom_100_button = new JButton(parent
                .getParameter("zoom_100_text")));
        zoom_100_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restarts the layout first if it was stopped, then runs the zoom-to-fit action of
                // the current Visualization directly.
                setAnimation(true);
                zoom_to_fit.run();
            }
        });
        zoom.add(explode_button = new JButton(parent
                .getParameter("explode_text")));
        explode_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Moves the display into a separate window sized like the applet; a blank panel of
                // the display's size keeps the split pane's top area from collapsing.
                Dimension d1 = getLeftComponent().getSize();
                Dimension d2 = parent.getSize();
                final JPanel blank = new JPanel();
                blank.setSize(d1);
                blank.setBackground(parent.background_color);
                // A component can belong to only one container, so the display is removed here
                // before ExplodeWindow receives it.
                CMDBViewGraph.this.remove(display);
                setLeftComponent(blank);

                explode_window = new ExplodeWindow(display, parent);
                explode_window.setSize(d2);
                explode_window.setVisible(true);
                // The button is disabled while the window is open. On closing, the display is
                // taken out of the window, put back into the split pane in place of the blank
                // panel, and the window is disposed.
                explode_window.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                        explode_button.setEnabled(false);
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                        e.getWindow().remove(display);
                        CMDBViewGraph.this.remove(blank);
                        setLeftComponent(display);
                        explode_button.setEnabled(true);
                        e.getWindow().dispose();
                    }
                });
            }
        });
        zoom.add(help_button = new JButton(parent.getParameter("help_text")));
        help_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens help_url in the browser frame named by help_target; a bad URL or any other
                // failure is only printed.
                try {
                    URL url = new URL(parent.getParameter("help_url"));
                    parent.getAppletContext().showDocument(url,
                            parent.getParameter("help_target"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // // Glue everything
        
        // // Left panel
        left_panel.add(cf);
        left_panel.add(ft);
        JPanel misc_buttons = new JPanel(new GridLayout(1, 2));
        misc_buttons.add(stop_button = new JButton(parent
                .getParameter("stop_animation_text")));
        stop_button.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        stop_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing the current stopped flag toggles the animation: a stopped layout is
                // restarted, a running one is cancelled.
                setAnimation(isAnimationStopped);
            }
        });
        misc_buttons.add(settings_button = new JButton(parent
                .getParameter("save_settings_text")));
        settings_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Saves the current spinner value, the three toggles and every include flag,
                // whether on or off, to the preferences URL.
                String distance_pref = snm.getValue().toString();
                String ci_icon_pref = Boolean
                        .toString(ci_icon_cb.isSelected());
                String ci_text_pref = Boolean
                        .toString(ci_text_cb.isSelected());
                String rel_text_pref = Boolean.toString(rel_text_cb
                        .isSelected());
                StringBuffer ci_pref = new StringBuffer();
                for (int i = 0; i < ci_include.length; i++) {
                    String p[] = ci_include[i];
                    // Builds "id=flag" pairs; e.g. {{"3","true"},{"5","false"}} gives
                    // "3=true,5=false," before the trailing comma is removed.
                    ci_pref.append(p[0] + "=" + p[1] + ",");
                }
                ci_pref.deleteCharAt(ci_pref.length() - 1);
                StringBuffer rel_pref = new StringBuffer();
                for (int i = 0; i < rel_include.length; i++) {
                    String p[] = rel_include[i];
                    rel_pref.append(p[0] + "=" + p[1] + ",");
                }
                rel_pref.deleteCharAt(rel_pref.length() - 1);
                // postData
                try {
                    URL url = new URL(
                            parent.getParameter("cmdb_prefs_url"));
                    // Form-encoded POST with caching off; the body is built as a single
                    // query-style string.
                    HttpURLConnection urlConn = (HttpURLConnection) url
                            .openConnection();
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    // The type sent is parent.ctid, the type the applet started with, not
                    // current_node[0].
                    StringBuffer content = new StringBuffer("mode=graph_prefs");
                    content.append(parent.getAuthenString());
                    content.append("&ci_type=" + parent.ctid);
                    content.append("&distance_pref=" + distance_pref);
                    content.append("&ci_icon_pref=" + ci_icon_pref);
                    content.append("&ci_text_pref=" + ci_text_pref);
                    content.append("&rel_text_pref=" + rel_text_pref);
                    content.append("&ci_pref=" + ci_pref);
                    content.append("&rel_pref=" + rel_pref);
                    // The length counts chars; writeBytes below sends one byte per char (the low
                    // eight bits), so the header matches the bytes sent.
                    urlConn.setRequestProperty("Content-Length", content
                            .length()
                            + "");

                    try {
                        try (DataOutputStream printout = new DataOutputStream(urlConn
                                .getOutputStream())) {
                            printout.writeBytes(content.toString());
                            printout.flush();
                        }
                        String str;
                        try (BufferedReader input = new BufferedReader(
                                new java.io.InputStreamReader(urlConn
                                        .getInputStream()))) {
                            // Reading the response completes the exchange; every line the server
                            // returns is echoed to standard output.
                            while (null != ((str = input.readLine()))) {
                                System.out.println(str);
                            }
                        }
                    } finally {
                        // Runs whether the write or read succeeded or failed, so the connection is
                        // always released.
                        urlConn.disconnect();
                    }
                } catch (MalformedURLException me) {
                    System.err.println("MalformedURLException; " + me);
                    JOptionPane.showMessageDialog(CMDBViewGraph.this,
                            "Settings could not be saved: " + me.getMessage(), null,
                            JOptionPane.ERROR_MESSAGE);
                } catch (IOException ioe) {
                    System.err.println("IOException; " + ioe.getMessage());
                    JOptionPane.showMessageDialog(CMDBViewGraph.this,
                            "Settings could not be saved: " + ioe.getMessage(), null,
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        left_panel.add(misc_buttons);
        // // CI filter
        String[] ciColumnNames = {
                parent.getParameter(""),
                parent.getParameter("include_text"),
                parent.getParameter("count_text")
        };
        // Count column storage, one slot per CI type; entries stay null until the first successful
        // load fills them through setValueAt.
        Object[] ci_count = new Integer[parent.ci_type_map.length];
        Box cif = new Box(BoxLayout.Y_AXIS);
        // Row r shows ci_include[r] in column 0, ci_type_map[r] in column 1 and ci_count[r] in
        // column 2, so these arrays are read with the same row index.
        ciTableModel = new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

            public int getRowCount() {
                return parent.ci_type_map.length;
            }

            public int getColumnCount() {
                return 3;
            }

            @SuppressWarnings({
                "unchecked",
                "boxing"
            })
            public Class getColumnClass(int c) {
                // Column 0 is Boolean, so JTable draws and edits it as a checkbox; column 2 is
                // Integer for the counts.
                switch (c) {
                case 0:
                    return Boolean.class;
                case 1:
                    return String.class;
                case 2:
                    return Integer.class;
                }
                return Object.class;
            }

            public String getColumnName(int col) {
                return ciColumnNames[col];
            }

            @SuppressWarnings({
                "boxing",
                "deprecation"
            })
            public Object getValueAt(int row, int column) {
                switch (column) {
                case 0:
                    // Derives the checkbox state from the shared ci_include string every time, so
                    // the table never keeps its own copy of the flag.
                    return new Boolean(Boolean
                            .parseBoolean(parent.ci_include[row][1]));
                case 1:
                    return parent.ci_type_map[row][1];
                case 2:
                    return ci_count[row];
                }
                return new Object();
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                if (column == 2) {
                    // Only counts are stored. An edit in column 0 is not stored here; the event
                    // fired below lets the listener flip ci_include instead.
                    ci_count[row] = value;
                }
                // Fires for every column, so a checkbox click reaches the listener with column 0
                // and a count update with column 2.
                fireTableCellUpdated(row, column);
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Only the include checkbox is editable; names and counts are read-only.
                if (columnIndex == 0)
                    return true;
                return false;
            }
        };
        ciTableModel.addTableModelListener(new TableModelListener() {
            @SuppressWarnings("boxing")
            public void tableChanged(TableModelEvent e) {
                // Reacts to checkbox edits only; the count updates written by getGraphData come
                // with column 2 and are ignored here.
                if (e.getColumn() == 0) {
                    int ci_type = e.getFirstRow();
                    // Flips the stored flag instead of using the edited value, which setValueAt
                    // drops; e.g. "false" becomes "true".
                    if (!Boolean.parseBoolean(ci_include[ci_type][1])) {
                        ci_include[ci_type][1] = "true";
                    } else {
                        ci_include[ci_type][1] = "false";
                    }
                    // Each click fetches again at once, so the new filter takes effect straight
                    // away.
                    getGraphData();
                }
            }
        });
        JTable include_ci = new JTable(ciTableModel);
        // Colours each type name with that row's text and fill colours from text_color_map and
        // ci_color_map, so these maps are also expected to share the row order.
        include_ci.getColumnModel().getColumn(1).setCellRenderer(
                new DefaultTableCellRenderer() {
                    private static final long serialVersionUID = 1L;

                    public Component getTableCellRendererComponent(
                            JTable table, Object value, boolean isSelected,
                            boolean hasFocus, int row, int column) {
                        Component comp = super.getTableCellRendererComponent(
                                table, value, isSelected, hasFocus, row, column);
                        comp.setForeground(new Color(ColorLib
                                .hex(parent.text_color_map[row][1])));
                        comp.setBackground(new Color(ColorLib
                                .hex(parent.ci_color_map[row][1])));
                        return comp;
                    }
                });
        // Limits the checkbox column to 20 pixels and the count column to 100 pixels, leaving the
        // rest of the width to the names.
        include_ci.getColumnModel().getColumn(0).setMaxWidth(20);
        include_ci.getColumnModel().getColumn(2).setMaxWidth(100);
        // The cast relies on Swing's default header renderer being a JLabel; the header renderer
        // is shared by all columns, so centring it centres every header.
        JLabel ciHeaderLabel = (JLabel) include_ci.getTableHeader()
                .getDefaultRenderer();
        ciHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Turns off row selection so clicks only toggle checkboxes and selection highlighting does
        // not hide the per-type colours.
        include_ci.setRowSelectionAllowed(false);
        include_ci.setFillsViewportHeight(true);
        include_ci.setBackground(parent.background_color);

        JScrollPane scrollPane1 = new JScrollPane(include_ci);
        scrollPane1.getVerticalScrollBar().setUnitIncrement(10);
        // Keeps each filter table at least 200x120 pixels so the split pane cannot squeeze it out
        // of view.
        scrollPane1.setPreferredSize(new Dimension(200, 120));
        scrollPane1.setMinimumSize(new Dimension(200, 120));
        cif.add(scrollPane1);
        cif.setBorder(BorderFactory.createTitledBorder(parent
                .getParameter("include_ci_text")));
        // // Relationship filter
        String[] relColumnNames =
                { parent.getParameter("include_text"),
                        parent.getParameter("upstream_text"),
                        parent.getParameter("downstream_text") };
        Box rf = new Box(BoxLayout.Y_AXIS);
        // Column 0 shows the relationship type name; columns 1 and 2 show two separate include
        // flags per type, stored in rel_include.
        TableModel relTableModel = new javax.swing.table.AbstractTableModel() {
            private static final long serialVersionUID = 3323345340983849881L;

            public int getRowCount() {
                return parent.rel_type_map.length;
            }

            public int getColumnCount() {
                return 3;
            }

            // Every column other than 0 is Boolean, so both flag columns appear as checkboxes.
            public Class getColumnClass(int c) {
                switch (c) {
                case 0:
                    return String.class;
                }
                return Boolean.class;
            }

            public String getColumnName(int col) {
                return relColumnNames[col];
            }

            @SuppressWarnings({
                "boxing",
                "deprecation"
            })
            public Object getValueAt(int row, int column) {
                switch (column) {
                case 0:
                    return parent.rel_type_map[row][1];
                case 1:
                    // Column 1 reads rel_include[row*2] and column 2 reads rel_include[row*2+1];
                    // e.g. row 3 reads entries 6 and 7.
                    return new Boolean(Boolean
                            .parseBoolean(parent.rel_include[row * 2][1]));
                case 2:
                    return new Boolean(Boolean
                            .parseBoolean(parent.rel_include[row * 2 + 1][1]));
                }
                return new Object();
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                // Nothing is stored; the event alone drives the listener, which flips the flag in
                // rel_include.
                if (column > 0) {
                    fireTableCellUpdated(row, column);
                }
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                if (columnIndex > 0)
                    return true;
                return false;
            }
        };
        relTableModel.addTableModelListener(new TableModelListener() {
            @SuppressWarnings("boxing")
            public void tableChanged(TableModelEvent e) {
                // Maps the edited cell back to its flag; e.g. row 3, column 2 gives rel_dir 1 and
                // ndx 3*2+1 = 7.
                int rel_type = e.getFirstRow();
                int rel_dir = e.getColumn() - 1;
                int ndx = rel_type * 2 + rel_dir;
                // Flips the stored string from its current value, then reloads the graph with the
                // new relationship filter.
                if (!Boolean.parseBoolean(rel_include[ndx][1])) {
                    rel_include[ndx][1] = "true";
                } else {
                    rel_include[ndx][1] = "false";
                }
                getGraphData();
            }
        });
        final JTable include_rel = new JTable(relTableModel);
        // Colours each relationship name with rel_color_map[row][1], so that map is indexed by
        // table row here.
        include_rel.getColumnModel().getColumn(0).setCellRenderer(
                new DefaultTableCellRenderer() {
                    private static final long serialVersionUID = 1L;

                    public Component getTableCellRendererComponent(
                            JTable table, Object value, boolean isSelected,
                            boolean hasFocus, int row, int column) {
                        Component comp = super.getTableCellRendererComponent(
                                table, value, isSelected, hasFocus, row, column);
                        comp.setForeground(new Color(ColorLib
                                .hex(parent.rel_color_map[row][1])));
                        return comp;
                    }
                });
        JLabel relHeaderLabel = (JLabel) include_rel.getTableHeader()
                .getDefaultRenderer();
        relHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        include_rel.setRowSelectionAllowed(false);
        include_rel.setFillsViewportHeight(true);
        include_rel.setBackground(parent.background_color);

        JScrollPane scrollPane2 = new JScrollPane(include_rel);
        scrollPane2.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane2.setPreferredSize(new Dimension(200, 120));
        scrollPane2.setMinimumSize(new Dimension(200, 120));
        rf.add(scrollPane2);
        rf.setBorder(BorderFactory.createTitledBorder(parent
                .getParameter("include_rel_text")));

        // Toolbar on row 0 with no vertical weight; the three filter panels share row 1 and take
        // all the extra height.
        ctrls = new JPanel(new GridBagLayout());
        JPanel ctrls1 = new JPanel(new BorderLayout());
        ctrls1.add(zoom, BorderLayout.CENTER);
        JPanel ctrls2 = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        ctrls2.setBackground(parent.background_color);
        c.weightx = 1;
        c.weighty = 1;
        c.gridy = 0;
        c.gridx = 0;
        ctrls2.add(left_panel, c);
        c.gridx = 1;
        ctrls2.add(cif, c);
        c.gridx = 2;
        ctrls2.add(rf, c);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.gridy = 0;
        c.gridx = 0;
        ctrls.add(ctrls1, c);
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 1;
        c.weighty = 5;
        ctrls.add(ctrls2, c);

        setBackground(parent.background_color);
        display.setBorder(BorderFactory.createEtchedBorder());
        // In a VERTICAL_SPLIT the left component is the top one, so the graph sits above the
        // controls.
        setLeftComponent(display);
        setRightComponent(ctrls);
        // Resize weight 1 gives all extra space to the graph when the pane grows.
        setResizeWeight(1);
        setOneTouchExpandable(true);
        // The top side cannot shrink below the display's preferred size, while the bottom side may
        // collapse to nothing (e.g. by one-touch expand). setCI comes last because it needs all of
        // the widgets above.
        getTopComponent().setMinimumSize(display.getPreferredSize());
        getBottomComponent().setMinimumSize(new Dimension(0, 0));

        // display the first node
        setCI(parent.ctid, parent.cid, true); // calls getGraphData and
                                                // setAnimation(true)
    }

    /**
     * Stops only if the layout is running and restarts only if it was stopped; a call with true
     * while already running does nothing.
     */
    private void setAnimation(boolean on) {
        // Running "layout" restarts the infinite force-directed loop that getVisualization
        // defined.
        if (isAnimationStopped && on) {
            vis.run("layout");
            stop_button.setText(parent.getParameter("stop_animation_text"));
            isAnimationStopped  = false;
        } else if (!on) {
            vis.cancel("layout");
            stop_button.setText(parent.getParameter("restart_animation_text"));
            isAnimationStopped  = true;
        }
    }

    /**
     * Navigates without recording a breadcrumb, so history and history_cursor stay as they are.
     */
    public void setCI(String ci_type, String ci_id) {
        setCI(ci_type, ci_id, false);
    }

    public void setCI(String ci_type, String ci_id, boolean breadCrumb) {
        // Null checks let the first call run when current_node has not been set yet; a repeated
        // request for the shown node skips the network fetch.
        if (current_node[0] != null && current_node[0].equals(ci_type)
                && current_node[1] != null && current_node[1].equals(ci_id))
            return;// if it's the same node, do nothing
        current_node[0] = ci_type;
        current_node[1] = ci_id;
        // Only breadcrumb calls add to history; the new entry becomes the current one.
        if (breadCrumb) {
            String[] history_node =
                    {
                            ci_type, ci_id
                    };
            history.push(history_node);
            // Points at the entry just pushed; e.g. after pushes of A and B, history_cursor is 1.
            history_cursor = history.size() - 1;
        }
        getGraphData();
    }

    public void updateNavButtonState() {
        // With history size 3 and cursor 1, Home, Back and Forward are all enabled; with cursor 0
        // only Forward can be, and only if the size is above 1.
        home_button.setEnabled(!(history_cursor == 0));
        back_button.setEnabled(!(history_cursor <= 0));
        forward_button.setEnabled(!(history_cursor >= history.size() - 1));
    }

    private void setFocus() {
        // Builds a predicate such as "[ci_type_id] = 3 AND [ci_id] = 42"; the values go in
        // unquoted, and the loaded graph is expected to contain this node.
        Predicate pf =
                ExpressionParser.predicate("[ci_type_id] = "
                        + current_node[0] + " AND [ci_id] = " + current_node[1]);
        Iterator items = vis.items(nodes, pf);
        // Takes the first matching node; only one node is expected to match a type and id pair.
        focus_ci = (NodeItem) items.next();
        // Places the focus node at the centre of the display before the layout starts moving the
        // others around it.
        PrefuseLib.setX(focus_ci, null, display.getWidth() / 2);
        PrefuseLib.setY(focus_ci, null, display.getHeight() / 2);
        TupleSet focusGroup = vis.getGroup(Visualization.FOCUS_ITEMS);
        // Replacing the focus group's contents fires tupleSetChanged, which pins this node and
        // highlights its edges.
        focusGroup.setTuple(focus_ci);
    }

    /**
     * Reads the new spinner value and reloads at once, so every step of the spinner triggers a
     * fetch.
     */
    public void stateChanged(ChangeEvent e) {
        distance = snm.getNumber().intValue();
        getGraphData();
    }

    /**
     * Called when the focus group changes, whether from setFocus after a load or from a click
     * handled by the focus control; each tuple is cast to NodeItem.
     */
    public void tupleSetChanged(TupleSet ts, Tuple[] add, Tuple[] rem) {
        setAnimation(true);
        // Holds the Visualization's monitor while items are changed, so the changes do not
        // interleave with other code that locks the same object.
        synchronized (vis) {
            // clear selection
            for (int i = 0; i < rem.length; ++i) {
                // Unpins nodes leaving the focus and removes their edge highlight, which also
                // removes their edge labels, since decorators exist only for highlighted edges.
                NodeItem n = (NodeItem) rem[i];
                n.setFixed(false);
                Iterator iter = n.edges();
                while (iter.hasNext()) {
                    ((EdgeItem) iter.next()).setHighlighted(false);
                }
            }
            // select tuples
            for (int i = 0; i < add.length; ++i) {
                NodeItem n = (NodeItem) add[i];
                n.setFixed(false);
                Iterator iter = n.edges();
                while (iter.hasNext()) {
                    ((EdgeItem) iter.next()).setHighlighted(false);
                }
                // The new focus node is pinned; the "_fixed" size rule in the draw list then
                // doubles its size.
                n.setFixed(true);
                focus_ci = n;
                // A fresh iterator is needed because the first one was used up by the clearing
                // loop above.
                iter = n.edges(); // refresh edge iterator
                while (iter.hasNext()) {
                    EdgeItem e = (EdgeItem) iter.next();
                    e.setHighlighted(true);
                }
            }
            // Redraws so colours, sizes and edge labels match the new focus.
            vis.run("draw");
        }
    }

    /* MODEL - create new Visualization */
    private Visualization getVisualization() {
        // Cancels the old Visualization's infinite layout before it is replaced, so it does not
        // keep running unseen.
        if (vis != null)
            vis.cancel("layout");
        vis = new Visualization();
        // Registers graph_data under "graph", which creates the "graph.nodes" and "graph.edges"
        // groups used below.
        vis.addGraph(graph, graph_data);

        // label highlighted edges
        Predicate p = ExpressionParser.predicate(VisualItem.HIGHLIGHT);
        // Edges ignore the mouse, so drags and clicks reach nodes only.
        vis.setValue(edges, null, VisualItem.INTERACTIVE, Boolean.FALSE);
        // Creates a "deco" label item only for edges matching the highlight predicate, that is,
        // edges of the focused node.
        vis.addDecorators("deco", edges, p, LABEL_SCHEMA);
        TupleSet focusGroup = vis.getGroup(Visualization.FOCUS_ITEMS);
        // Registers this object so focus changes in the new Visualization reach tupleSetChanged.
        focusGroup.addTupleSetListener(this);

        // renderers
        node_label_renderer =
                new MultiLineLabelRenderer("ci_label", "ci_image",
                        parent.max_label_width, !ci_text_on, !ci_icon_on);
        // The node renderer created above takes "disabled" flags, hence the negated *_on values;
        // edge labels show the "rel_name" field.
        LabelRenderer decoRenderer = new LabelRenderer("rel_name");
        EdgeRenderer edge_render = new EdgeRenderer();
        edge_render.setDefaultLineWidth(2.0);
        edge_render.setArrowHeadSize(15, 15);
        node_label_renderer.setRoundedCorner(5, 5);
        node_label_renderer.setImagePosition(Constants.TOP);

        // Nodes use the multi-line label renderer and edges the edge renderer; the "deco" group
        // gets its own label renderer through the predicate added next.
        DefaultRendererFactory drf =
                new DefaultRendererFactory(node_label_renderer, edge_render);
        drf.add(new InGroupPredicate("deco"), decoRenderer);
        vis.setRendererFactory(drf);

        // colors
        ActionList draw = new ActionList();
        // The three clean-up actions run first in every draw, before any colour or size is
        // assigned.
        draw.add(new CleanUpLabels("deco"));
        draw.add(new CleanUpRels());
        draw.add(new CleanUpCIs());
        // One fill colour rule per entry of ci_color_map, matched on the "ci_type_id" field;
        // entries are {type id, hex colour}.
        for (int i = 0; i < parent.ci_color_map.length; i++) {
            String[] color_map = parent.ci_color_map[i];
            draw.add(new ColorAction(nodes, ExpressionParser
                    .predicate("[ci_type_id] = " + color_map[0]),
                    VisualItem.FILLCOLOR, ColorLib.hex(color_map[1])));
        }
        // The same hex colour is used for a node's outline and its text.
        for (int i = 0; i < parent.text_color_map.length; i++) {
            String[] color_map = parent.text_color_map[i];
            draw.add(new ColorAction(nodes, ExpressionParser
                    .predicate("[ci_type_id] = " + color_map[0]),
                    VisualItem.STROKECOLOR, ColorLib.hex(color_map[1])));
            draw.add(new ColorAction(nodes, ExpressionParser
                    .predicate("[ci_type_id] = " + color_map[0]),
                    VisualItem.TEXTCOLOR, ColorLib.hex(color_map[1])));

        }
        for (int i = 0; i < parent.rel_color_map.length; i++) {
            String[] color_map = parent.rel_color_map[i];
            // The key has every 'u' and 'd' character removed before it is matched against
            // "rel_id"; e.g. "12u" becomes "12". Fill and stroke of the edge then get the same
            // colour.
            draw.add(new ColorAction(edges, ExpressionParser
                    .predicate("[rel_id] = "
                            + color_map[0].replaceAll("[ud]", "")),
                    VisualItem.FILLCOLOR, ColorLib.hex(color_map[1])));
            draw.add(new ColorAction(edges, ExpressionParser
                    .predicate("[rel_id] = "
                            + color_map[0].replaceAll("[ud]", "")),
                    VisualItem.STROKECOLOR, ColorLib.hex(color_map[1])));
        }

        // Default node size 1; the rule added next sets nodes whose "_fixed" flag is true to size
        // 2.
        SizeAction size = new SizeAction(nodes, 1);
        size.add("_fixed", new SizeAction(nodes, 2));
        draw.add(size);

        // add zoom-to-fit functionality
        draw.add(zoom_to_fit = new ZoomToFitAction());

        // force directed layout
        ForceDirectedLayout fdl = new ForceDirectedLayout(graph);
        // The simulator's force array is indexed by position, so the parameters below depend on
        // the order in which ForceDirectedLayout adds its forces.
        ForceSimulator fsim = fdl.getForceSimulator();
        fsim.getForces()[0].setParameter(0, -7.0f);// repulsion charges
        fsim.getForces()[2].setParameter(1, 200.f);// default spring length

        // An infinite duration makes the layout loop run until cancelled, which only setAnimation
        // does.
        ActionList animate = new ActionList(Activity.INFINITY);
        // Each pass of the infinite loop runs force layout, then edge label placement, then a
        // repaint.
        animate.add(fdl);
        animate.add(edge_label_layout = new EdgeLabelLayout("deco",
                !rel_text_on));// Label must after fdl
        animate.add(new RepaintAction());

        // "draw" sets colours and sizes once per run; "layout" is the endless animation that
        // setAnimation starts and cancels.
        vis.putAction("draw", draw);
        vis.putAction("layout", animate);
        // Every run of "draw" is followed by a run of "layout", so a load or redraw starts the
        // animation.
        vis.runAfter("draw", "layout");

        // The caller installs this on the display; vis now points at it, so the listeners and
        // buttons act on the new graph.
        return vis;
    }

}
