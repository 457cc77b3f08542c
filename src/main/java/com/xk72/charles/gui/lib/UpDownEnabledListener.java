/*
 * Syncs the Up and Down buttons with the table's "enabled" property. Both are on only when the
 * table becomes enabled with a row selected, and both are off when it is disabled.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class UpDownEnabledListener implements PropertyChangeListener {
   private JTable table;
   private JButton upButton;
   private JButton downButton;

   UpDownEnabledListener(JTable table, JButton upButton, JButton downButton) {
      this.table = table;
      this.upButton = upButton;
      this.downButton = downButton;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      // The new value of an "enabled" change is a Boolean. Both buttons always share the same
      // state; neither looks at whether the selection sits at the first or last row.
      if (((Boolean) evt.getNewValue()).booleanValue()) {
         int row = table.getSelectedRow();
         upButton.setEnabled(row != -1);
         downButton.setEnabled(row != -1);
      }
      else {
         upButton.setEnabled(false);
         downButton.setEnabled(false);
      }
   }
}
