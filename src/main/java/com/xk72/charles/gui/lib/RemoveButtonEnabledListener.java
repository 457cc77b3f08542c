/*
 * Syncs the Add and Remove buttons with the table's "enabled" property: disabling turns both off,
 * and enabling turns Add on and Remove on only when a row is selected.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class RemoveButtonEnabledListener implements PropertyChangeListener
{
   private JButton addButton;
   private JTable table;
   private JButton removeButton;

   RemoveButtonEnabledListener(JButton addButton, JTable table, JButton removeButton)
   {
      this.addButton = addButton;
      this.table = table;
      this.removeButton = removeButton;
   }

   public void propertyChange(PropertyChangeEvent evt)
   {
      // The new value of an "enabled" property change is a Boolean, so this cast and unboxing
      // hold.
      if (((Boolean) evt.getNewValue()).booleanValue())
      {
         addButton.setEnabled(true);
         int row = table.getSelectedRow();
         if (row == -1)
         {
            removeButton.setEnabled(false);
         }
         else
         {
            removeButton.setEnabled(true);
         }
      }
      else
      {
         addButton.setEnabled(false);
         removeButton.setEnabled(false);
      }
   }
}
