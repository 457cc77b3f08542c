/*
 * Adds a "Debug in Error Log" checkbox to a tool-mode panel and exposes its selected state through
 * a getter and a setter, so callers can read and restore the flag.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.tools.gui.ToolModePanel;

import javax.swing.JCheckBox;

final class DebugLogPanel extends ToolModePanel
{
   private JCheckBox debugCheckBox = new JCheckBox("Debug in Error Log");
   private RewriteTool$MySettingsPanel settingsPanel;

   public DebugLogPanel(RewriteTool$MySettingsPanel panel)
   {
      super(panel.getTitle(), 1);
      this.panel.add(this.debugCheckBox);
   }

   public final boolean isDebugSelected()
   {
      return this.debugCheckBox.isSelected();
   }

   public final void setDebugSelected(boolean selected)
   {
      this.debugCheckBox.setSelected(selected);
   }
}
