package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.LocationSelectingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Selects or deselects the menu's location in a location-selecting tool as the checkbox changes.
 */
final class SelectingToolItemListener implements ItemListener {
  private AbstractModelNodePopupMenu menu;
  private LocationSelectingTool tool;

  SelectingToolItemListener(AbstractModelNodePopupMenu menu, LocationSelectingTool tool) {
    this.menu = menu;
    this.tool = tool;
  }

  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      menu.selectLocation(tool);
    } else {
      menu.deselectLocation(tool);
    }
  }
}
