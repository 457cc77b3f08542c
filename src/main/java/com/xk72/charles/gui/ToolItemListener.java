/*
 * Activates or deactivates a tool as its toggle control is selected or deselected.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.CharlesTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ToolItemListener implements ItemListener {
	private CharlesToolbar owner;
	private CharlesTool tool;

	ToolItemListener(CharlesToolbar owner, CharlesTool tool) {
		this.tool = tool;
	}

	public final void itemStateChanged(ItemEvent e) {
		// Any state change other than SELECTED deactivates the tool.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			tool.activate(true);
		} else {
			tool.activate(false);
		}
	}
}
