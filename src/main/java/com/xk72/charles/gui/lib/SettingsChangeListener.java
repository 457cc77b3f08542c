/*
 * Writes the value edited in an AbstractSettingsFormPanel back into a shared list when a change
 * event fires, then tells the CharlesTool to update and activate. The list slot is fixed at
 * construction, and an index of -1 means the value is appended.
 */
package com.xk72.charles.gui.lib;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.xk72.charles.lib.Enableable;
import com.xk72.charles.tools.lib.CharlesTool;

final class SettingsChangeListener implements ChangeListener {
  private int index;
  private List list;
  private CharlesTool toolPanel;
  private AbstractSettingsFormPanel panel;

  SettingsChangeListener(final AbstractSettingsFormPanel panel, final int index, final List list, final CharlesTool toolPanel) {
    this.panel = panel;
    this.index = index;
    this.list = list;
    this.toolPanel = toolPanel;
  }

  public final void stateChanged(final ChangeEvent event) {
    // Enableable values are switched on before being stored, so an edited entry is saved enabled.
    Object value = panel.getValue();
    if (value instanceof Enableable) {
      ((Enableable) value).setEnabled(true);
    }
    // Replace the edited entry, or append a new one when there is no index
    if (index != -1) {
      list.set(index, panel.getValue());
    } else {
      list.add(panel.getValue());
    }

    toolPanel.update();
    toolPanel.activate(true);
  }
}
