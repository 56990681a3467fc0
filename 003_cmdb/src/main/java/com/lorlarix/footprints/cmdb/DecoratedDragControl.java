/*
 * Drags items as DragControl does and, once setLayout has supplied a layout, reruns it after every
 * drag event; until then dragging is unchanged.
 */
package com.lorlarix.footprints.cmdb;

import java.awt.event.MouseEvent;

import prefuse.action.layout.Layout;
import prefuse.controls.DragControl;
import prefuse.visual.VisualItem;

class DecoratedDragControl extends DragControl {

	private Layout decorator_layout;

	public DecoratedDragControl() {
		super();
	}

	public void itemDragged(VisualItem item, MouseEvent e) {
		super.itemDragged(item, e);

		if (decorator_layout != null) {
			decorator_layout.run();
		}
	}

	void setLayout(Layout layout) {
		decorator_layout = layout;
	}
}
