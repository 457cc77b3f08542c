/*
 * Shows an editor for the selected rewrite set once the table selection settles. It reads the
 * selected row, looks up the set at that row in the settings panel's table model, and puts a new
 * RewriteSetPanel for it on the right.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RewriteSetSelectionListener implements ListSelectionListener
{
   private RewriteTool tool;
   private AddRemoveTableHelper listPanel;
   private RewriteTool$MySettingsPanel settingsPanel;

   RewriteSetSelectionListener(RewriteTool$MySettingsPanel panel, RewriteTool rewriteTool, AddRemoveTableHelper helper)
   {
      this.settingsPanel = panel;
      this.listPanel = helper;
   }

   public final void valueChanged(ListSelectionEvent event)
   {
      // Skips events fired while the selection is still adjusting, so the panel is rebuilt once
      // per settled selection.
      if (!event.getValueIsAdjusting())
      {
         int row = this.listPanel.getTable().getSelectedRow();
         // A cleared selection (-1) leaves the currently shown panel in place.
         if (row != -1)
         {
            RewriteSet set = this.settingsPanel.setsTableModel.getSetAt(row);
            this.settingsPanel.showRightPanel(new RewriteSetPanel(set));
         }
      }
   }
}
