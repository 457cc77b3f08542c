/*
 * Turns a toggle control's selection into breakpoint activation: selecting it activates the
 * breakpoints tool and deselecting it deactivates the tool.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsItemListener implements ItemListener {

	private BreakpointsTool tool;
	private CharlesToolbar toolbar;

	BreakpointsItemListener(CharlesToolbar toolbar, BreakpointsTool tool) {
		this.tool = tool;
	}

	/**
	 * A SELECTED event passes true; every other state change, in practice DESELECTED, passes
	 * false.
	 */
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			tool.activate(true);
		} else {
			tool.activate(false);
		}
	}
}
