/*
 * Passes an enabled property change on to a panel's children. The Boolean new value of each event
 * is applied to every component returned by getComponents, which covers only the panel's direct
 * children.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PanelEnabledListener implements PropertyChangeListener {
  private EnableAwareJPanel panel;
  
  PanelEnabledListener(EnableAwareJPanel paramEnableAwareJPanel) {
    this.panel = paramEnableAwareJPanel;
  }
  
  public final void propertyChange(PropertyChangeEvent paramPropertyChangeEvent) {
    boolean bool = ((Boolean)paramPropertyChangeEvent.getNewValue()).booleanValue();
    Component[] arrayOfComponent = this.panel.getComponents();
    for (int i = 0; i < arrayOfComponent.length; i++)
      arrayOfComponent[i].setEnabled(bool); 
  }
}
