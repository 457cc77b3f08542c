package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.LocationUsingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the menu's location to a location-using tool when its item is checked.
 */
final class UsingToolItemListener implements ItemListener {
  private AbstractModelNodePopupMenu menu;
  private LocationUsingTool tool;

  UsingToolItemListener(AbstractModelNodePopupMenu menu, LocationUsingTool tool) {
    this.menu = menu;
    this.tool = tool;
  }

  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      menu.useLocation(tool);
    }
  }
}
