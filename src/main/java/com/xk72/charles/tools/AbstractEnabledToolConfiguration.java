/*
 * Base for tool settings that need only an on/off flag, with subclasses adding their own fields.
 * The flag starts false, so a new configuration leaves the tool off.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

/**
 * Configuration with only the tool's enabled flag.
 */
public abstract class AbstractEnabledToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {
	private boolean toolEnabled;

	public boolean isToolEnabled() {
		return toolEnabled;
	}

	public void setToolEnabled(boolean toolEnabled) {
		this.toolEnabled = toolEnabled;
	}
}
