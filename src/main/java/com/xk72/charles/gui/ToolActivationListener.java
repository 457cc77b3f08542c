/*
 * Keeps a button's selected state in step with a tool's activation. This is the reverse direction
 * of the item listeners that activate tools.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.ToolListener;

import javax.swing.AbstractButton;

final class ToolActivationListener implements ToolListener {

	private AbstractButton button;
	private CharlesToolbar toolbar;

	ToolActivationListener(CharlesToolbar toolbar, AbstractButton button) {
		this.button = button;
	}

	public final void toolActivated(CharlesTool tool) {
		// Ignores which tool is activated; the button is simply selected.
		button.setSelected(true);
	}

	public final void toolDeactivated(CharlesTool tool) {
		button.setSelected(false);
	}
}
