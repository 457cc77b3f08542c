/*
 * Builds the "Enable" and optional "Only for selected …" checkboxes for a tool and forwards their
 * changes as ChangeEvents to registered listeners. The mode passed in decides whether the second
 * box exists. tether enables a table or component from the current box values and registers a
 * listener that recomputes that state on each later event. Those listeners read mode from this
 * class directly.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ToolModePanel implements ChangeListener {
  /**
   * Constructor modes: 1 shows only the enable box, and 2 adds the selected-hosts box beneath it.
   */
  public static final int ENABLED_DISABLED = 1;
  public static final int ENABLED_DISABLED_SELECTED = 2;
  public static final int ENABLED = 1;
  public static final int SELECTED = 2;
  public static final int DISABLED = 0;

  protected JPanel panel;
  int mode;
  private JCheckBox enabledBox;
  private JCheckBox selectedHostsBox;
  private EventListenerList listenerList;
  /**
   * Lazily cached ChangeListener.class, shared by every instance as the EventListenerList key.
   */
  private static Class changeListenerClass;

  public ToolModePanel(String title, int mode) {
    this(title, mode, "locations");
  }

  public ToolModePanel(String title, int mode, String selectedName) {
    this.listenerList = new EventListenerList();

    this.mode = mode;
    this.enabledBox = new JCheckBox("Enable " + title);
    this.selectedHostsBox = new JCheckBox("Only for selected " + selectedName);
    this.panel = new JPanel();

    // Any other mode leaves the panel empty, with no layout set and no box listeners.
    if (mode == 1 || mode == 2) {
      if (mode == 2) {
        JPanel panel = this.panel;
        int one = 1;
        Object nothing = null;
        panel.setLayout(FormUtils.createInsetMigLayout(null, true, false));
        this.panel.add(this.enabledBox);
        this.panel.add(this.selectedHostsBox, "gap indent");
        // Listening to both boxes turns user clicks into events for this panel's own listeners.
        this.enabledBox.addChangeListener(this);
        this.selectedHostsBox.addChangeListener(this);
      } else {
        JPanel panel = this.panel;
        int one = 1;
        Object nothing = null;
        panel.setLayout(FormUtils.createInsetMigLayout(null, true, false));
        this.panel.add(this.enabledBox);
        this.enabledBox.addChangeListener(this);
      }
    }
  }


  public JComponent getComponent() {
    return this.panel;
  }


  public void stateChanged(ChangeEvent event) {
    fireStateChanged();
  }


  public boolean isEnabled() {
    return this.enabledBox.isSelected();
  }


  public void setEnabled(boolean enabled) {
    this.enabledBox.setSelected(enabled);
    // Fired explicitly because a checkbox sends no change event when set to the value it already
    // has, so the selected-hosts box and tethered parts still refresh.
    fireStateChanged();
  }


  public boolean isSelectedHosts() {
    return this.selectedHostsBox.isSelected();
  }


  public void setSelectedHosts(boolean selected) {
    // No explicit fire. In mode 2 the box's own listener forwards the change, and in mode 1 no
    // listener is told.
    this.selectedHostsBox.setSelected(selected);
  }


  private void fireStateChanged() {
    // The selected-hosts box is clickable only while the tool is enabled.
    this.selectedHostsBox.setEnabled(this.enabledBox.isSelected());

    ChangeEvent event = new ChangeEvent(this);
    EventListenerList eventListeners = this.listenerList;
    Class type = changeListenerClass;
    if (type == null) {
      // Evaluates to ChangeListener.class.
      type = new ChangeListener[0].getClass().getComponentType();
      changeListenerClass = type;
    }
    ChangeListener[] listeners = (ChangeListener[]) eventListeners.getListeners(type);
    for (int index = 0; index < listeners.length; index++)
      listeners[index].stateChanged(event);
  }

  /**
   * Changes only whether the enable box can be clicked, not whether it is ticked.
   */
  public void enableEnabled(boolean enabled) {
    this.enabledBox.setEnabled(enabled);
  }

  public void setBorder(Border border) {
    this.panel.setBorder(border);
  }

  public synchronized void addChangeListener(ChangeListener listener) {
    EventListenerList eventListeners = this.listenerList;
    Class type = changeListenerClass;
    if (type == null) {
      type = new ChangeListener[0].getClass().getComponentType();
      changeListenerClass = type;
    }
    eventListeners.add(type, listener);
  }

  public synchronized void removeChangeListener(ChangeListener listener) {
    EventListenerList eventListeners = this.listenerList;
    Class type = changeListenerClass;
    if (type == null) {
      type = new ChangeListener[0].getClass().getComponentType();
      changeListenerClass = type;
    }
    eventListeners.remove(type, listener);
  }

  public void tether(AddRemoveTableHelper table) {
    // Defaults to following the selected-hosts box as well.
    tether(table, true);
  }


  public void tether(AddRemoveTableHelper table, boolean applyOnlyWhenSelected) {
    // Applied now, since the listener reacts only to later events. For example, mode 2, enabled,
    // selected-hosts unticked and applyOnlyWhenSelected true gives a disabled table.
    table.setEnabled(isEnabled() && (!applyOnlyWhenSelected || this.mode != 2 || isSelectedHosts()));
    addChangeListener(new ToolTetherListener(this, table, applyOnlyWhenSelected));
  }


  public void tether(Component component, boolean applyOnlyWhenSelected) {
    component.setEnabled(isEnabled() && (!applyOnlyWhenSelected || this.mode != 2 || isSelectedHosts()));
    addChangeListener(new ComponentTetherListener(this, component, applyOnlyWhenSelected));
  }
}
