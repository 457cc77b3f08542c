/*
 * Exposes the main window's shared edit action as a tool with no behaviour of its own.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class EditTool extends ActionOnlyCharlesTool {
	public EditTool() {
		super("Edit");
	}

	public Action getAction() {
		return CharlesFrame.getInstance().getActionSwitchboard().editAction;
	}
}
