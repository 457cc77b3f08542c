package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.SslProxyingTool;
import com.xk72.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns SSL proxying on or off for the menu's location as the checkbox changes.
 */
final class SslProxyingItemListener implements ItemListener {
  private AbstractModelNodePopupMenu menu;
  private SslProxyingTool tool;
  private Location location;

  SslProxyingItemListener(AbstractModelNodePopupMenu menu, SslProxyingTool tool, Location location) {
    this.menu = menu;
    this.tool = tool;
    this.location = location;
  }

  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      tool.selectLocation(location);
    } else {
      tool.deselectLocation(location);
    }
  }
}
