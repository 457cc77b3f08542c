package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;

/**
 * Sends requests for chosen host names to another address, as if DNS had answered with it.
 */
public class DNSSpoofingTool extends AbstractFilterTool {

	public DNSSpoofingTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.DNSSpoofing.name"));
	}

	public SettingsPanel getSettingsPanel() {
		return new DNSSpoofingTool$MySettingsPanel(this, getName());
	}

	public boolean hasSettingsPanel() {
		return true;
	}

	protected Configuration newConfiguration() {
		return new DNSSpoofingTool$DNSSpoofingConfiguration();
	}

	protected CharlesToolFilter newFilter() {
		// AbstractFilterTool.update calls this once, on the first update, and keeps the result.
		return new DNSSpoofingFilter(this);
	}
}
