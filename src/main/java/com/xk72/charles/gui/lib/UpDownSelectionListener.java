/*
 * Turns the Up and Down buttons on together whenever the table has a selected row, and off when
 * the selection is empty, after each finished selection change.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class UpDownSelectionListener implements ListSelectionListener
{
   private JTable table;
   private JButton upButton;
   private JButton downButton;

   UpDownSelectionListener(JTable table, JButton upButton, JButton downButton)
   {
      this.table = table;
      this.upButton = upButton;
      this.downButton = downButton;
   }

   public void valueChanged(ListSelectionEvent evt)
   {
      // Events during a drag are skipped, so the buttons update once the selection settles.
      if (!evt.getValueIsAdjusting())
      {
         int row = table.getSelectedRow();
         upButton.setEnabled(row != -1);
         downButton.setEnabled(row != -1);
      }
   }

}
