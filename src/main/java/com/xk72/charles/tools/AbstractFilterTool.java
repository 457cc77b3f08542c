package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;

/**
 * A tool that works through one proxy filter: while the tool is active its filter is in the proxy
 * manager's listener list, in the filter's order.
 */
public abstract class AbstractFilterTool extends SettingsPanelTool {
	private CharlesToolFilter filter;
	/**
	 * True while filter is in the proxy manager's listener list, so it is never added or removed
	 * twice.
	 */
	private boolean registered;

	public AbstractFilterTool(String name) {
		super(name);
	}

	protected abstract CharlesToolFilter newFilter();

	public boolean isActive() {
		return ((EnabledToolConfiguration) getConfiguration()).isToolEnabled();
	}

	public void activate(boolean active) {
		EnabledToolConfiguration configuration = (EnabledToolConfiguration) getConfiguration();
		// An unchanged flag skips both the update and the config save.
		if (configuration.isToolEnabled() == active)
			return;
		configuration.setToolEnabled(active);
		update();
		ctx.saveConfig();
	}

	public void update() {
		boolean active;
		// The lock makes sure the filter is created only once and keeps registered in step with
		// the listener list when updates overlap.
		synchronized (this) {
			if (filter == null)
				filter = newFilter();
			active = isActive();
			if (active) {
				// A filter only reads its configuration while it is in use.
				filter.update(getConfiguration());
			}
			if (active && !registered) {
				ctx.getProxyManager().addProxyListener(filter);
				registered = true;
			} else if (!active && registered) {
				ctx.getProxyManager().removeProxyListener(filter);
				registered = false;
			}
		}
		// Events fire outside the lock, on every update, even when registration did not change.
		if (active)
			fireToolActivated();
		else
			fireToolDeactivated();
	}
}
