/*
 * Turns a toggle control's selection into proxy throttling on or off.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlingItemListener implements ItemListener {

	private CharlesContext context;

	private CharlesToolbar toolbar;

	ThrottlingItemListener(CharlesToolbar toolbar, CharlesContext context) {
		this.context = context;
	}

	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// The call is skipped when throttling is already on, so a selection that matches the
			// current state does not set it again.
			if (!context.getProxyManager().isThrottling())
				context.getProxyManager().setThrottling(true);
		} else {
			// Deselection always turns throttling off.
			context.getProxyManager().setThrottling(false);
		}
	}
}
