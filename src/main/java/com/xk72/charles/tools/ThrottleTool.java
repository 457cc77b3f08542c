package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.lib.CharlesTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Throttling as a tool: active while the proxy manager throttles. The throttling itself is done by
 * the proxy manager, with the settings of the throttling configuration.
 */
public class ThrottleTool extends CharlesTool {
	private Action action;

	public ThrottleTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Throttling.name"));
	}

	public boolean isActive() {
		return ctx.getProxyManager().isThrottling();
	}

	public void activate(boolean active) {
		// An unchanged state fires no events.
		if (active == isActive())
			return;
		// Only the flag is switched here. The throttle settings stay as they are configured.
		ctx.getProxyManager().setThrottling(active);
		update();
	}

	public void update() {
		if (isActive())
			fireToolActivated();
		else
			fireToolDeactivated();
	}

	public Action getAction() {
		if (action == null) {
			action = new AbstractAction(getName()) {
				public void actionPerformed(ActionEvent e) {
					// Toggles from the current state, so the action still works if throttling
					// changed elsewhere.
					activate(!isActive());
				}
			};
		}
		return action;
	}

	protected Configuration newConfiguration() {
		// The state lives in the proxy manager, so there is no configuration.
		return null;
	}
}
