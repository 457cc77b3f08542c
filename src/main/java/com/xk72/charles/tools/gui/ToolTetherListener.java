/*
 * Keeps an add/remove table's enabled state in step with a ToolModePanel, recomputing it on every
 * change event the panel fires.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToolTetherListener implements ChangeListener {
  private AddRemoveTableHelper target;
  private boolean applyOnlyWhenSelected;
  private ToolModePanel owner;

  ToolTetherListener(ToolModePanel owner, AddRemoveTableHelper target, boolean applyOnlyWhenSelected) {
    this.owner = owner;
    this.target = target;
    this.applyOnlyWhenSelected = applyOnlyWhenSelected;
  }

  public final void stateChanged(ChangeEvent event) {
    // The table is enabled only when the tool box is ticked. In mode 2 with applyOnlyWhenSelected,
    // the selected-hosts box must be ticked as well.
    this.target.setEnabled(
        this.owner.isEnabled() && (!this.applyOnlyWhenSelected || ((ToolModePanel) this.owner).mode != 2 || this.owner.isSelectedHosts()));
  }
}
