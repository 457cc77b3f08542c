/*
 * Reacts to a change event by checking the settings panel's mode control. If that control is
 * disabled, it replaces the right-hand panel with an empty placeholder laid out by FormUtils; if
 * it is enabled, the right panel stays as it is.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ModeChangeListener implements ChangeListener
{
   private RewriteTool tool;
   private RewriteTool$MySettingsPanel settingsPanel;

   ModeChangeListener(RewriteTool$MySettingsPanel panel, RewriteTool rewriteTool)
   {
      this.settingsPanel = panel;
   }

   public final void stateChanged(ChangeEvent event)
   {
      if (!this.settingsPanel.pMode.isEnabled())
      {
         JPanel pDummy = new JPanel(FormUtils.createMigLayout(null, false, false));
         this.settingsPanel.showRightPanel(pDummy);
      }
   }
}
