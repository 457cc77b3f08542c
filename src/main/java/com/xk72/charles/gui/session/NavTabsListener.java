/*
 * Runs on every tab switch: the layout is re-applied first, then the new tab is remembered.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Updates the UserInterfaceConfiguration to keep track of the current view mode
final class NavTabsListener implements ChangeListener {
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	NavTabsListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
		this.frame = frame;
		this.configuration = configuration;
	}

	public final void stateChanged(ChangeEvent changeEvent) {
		this.frame.applyOrientation();
		// The tab's title, not its index, is what gets stored under the view-mode key.
		this.configuration.setProperty("SessionFrame.navTabs.mode", this.frame.navTabs.getTitleAt(this.frame.navTabs.getSelectedIndex()));
	}

}
