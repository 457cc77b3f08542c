/*
 * Inverts the enabled flag of an external proxy configuration when fired, then asks the global
 * proxy manager to refresh its external proxy.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExternalProxyToggleAction implements ActionListener {
  // instance variables

  private ExternalProxyConfiguration configuration;

  // constructors

  ExternalProxyToggleAction(ExternalProxyConfiguration config) {
    configuration = config;
  }

  // ActionListener

  public final void actionPerformed(ActionEvent actionevent) {
    // No j item is held here, so the tray entry follows this change only through the
    // ExternalProxyListener registered on the same configuration.
    configuration.setEnabled(!configuration.isEnabled());
    CharlesContext.getInstance().getProxyManager().refreshExternalProxy();
  }
}
