/*
 * Keeps one component's enabled state in step with a ToolModePanel, recomputing it on every change
 * event the panel fires.
 */
package com.xk72.charles.tools.gui;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ComponentTetherListener implements ChangeListener {
  private Component component;
  private boolean applyOnlyWhenSelected;
  private ToolModePanel owner;

  ComponentTetherListener(ToolModePanel owner, Component component, boolean applyOnlyWhenSelected) {
    this.owner = owner;
    this.component = component;
    this.applyOnlyWhenSelected = applyOnlyWhenSelected;
  }

  public final void stateChanged(ChangeEvent event) {
    // The component is enabled only when the tool box is ticked. In mode 2 with
    // applyOnlyWhenSelected, the selected-hosts box must be ticked as well.
    this.component.setEnabled(
        this.owner.isEnabled() && (!this.applyOnlyWhenSelected || ((ToolModePanel) this.owner).mode != 2 || this.owner.isSelectedHosts()));
  }
}
