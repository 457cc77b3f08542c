/*
 * Contract for macOS-specific behaviour: reporting availability, registering application-menu
 * handlers, switching the system proxy settings on and restoring them, publishing proxy-state
 * changes to listeners, and reacting to look-and-feel changes.
 */
package com.xk72.charles.macosx;

import com.xk72.charles.gui.CharlesFrame;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface MacOSXIntegration {
	public boolean isAvailable();
	public void installHandlers(final CharlesFrame frame);
	public void enableProxies(final int httpPort, final int socksPort, final List proxyBypassHosts);
	public void restoreProxies();
	public boolean isProxyEnabled();
	public void addPropertyChangeListener(final PropertyChangeListener listener);
	public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener);
	public void lookAndFeelChanged(final String lookAndFeel);
}
