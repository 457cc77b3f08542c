/*
 * Settings panel for a simple filter tool: it edits the tool's selected-hosts configuration and
 * shows the tool's help text.
 */
package com.xk72.charles.tools;

import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

@SuppressWarnings("serial")
class AbstractSimpleFilterTool$MySettingsPanel extends SelectedHostsToolSettingsPanel {

	private AbstractSimpleFilterTool tool;

	public AbstractSimpleFilterTool$MySettingsPanel(AbstractSimpleFilterTool tool, String name, String blurb) {
		super(name, blurb);
		this.tool = tool;
		setHelp(tool.getHelp());
		// The tool field is set before init(), because getConfiguration() dereferences it.
		init();
	}

	protected SelectedHostsToolConfiguration getConfiguration() {
		return (SelectedHostsToolConfiguration) tool.getConfiguration();
	}

	protected void afterModePanel() {
	}

	public boolean save() {
		super.save();
		// Runs after super.save() so the tool works from the settings just stored.
		tool.update();
		return true;
	}
}
