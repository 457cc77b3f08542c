/*
 * JPanel that registers a PanelEnabledListener on its own enabled property in every constructor,
 * whatever layout or buffering is chosen.
 */
package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EnableAwareJPanel extends JPanel {
   public EnableAwareJPanel() {
      this.addEnabledListener();
   }

   public EnableAwareJPanel(boolean doubleBuffered) {
      super(doubleBuffered);
      this.addEnabledListener();
   }

   public EnableAwareJPanel(LayoutManager layout, boolean doubleBuffered) {
      super(layout, doubleBuffered);
      this.addEnabledListener();
   }

   public EnableAwareJPanel(LayoutManager layout) {
      super(layout);
      this.addEnabledListener();
   }

   private void addEnabledListener() {
      // Only changes to the enabled property reach this listener.
      this.addPropertyChangeListener("enabled", new PanelEnabledListener(this));
   }
}
