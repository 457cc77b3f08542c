/*
 * Label that takes its enabled state from the given component and listens to that component's
 * enabled property.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class EnableAwareJLabel extends JLabel {
   public EnableAwareJLabel(String text, JComponent component) {
      super(text);
      component.addPropertyChangeListener("enabled", new ComponentEnabledListener(this));
      // Copies the current state, since the listener only hears later changes.
      this.setEnabled(component.isEnabled());
   }
}
