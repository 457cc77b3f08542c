/*
 * Extends the add/remove table helper so its button bar also holds Up and Down buttons after Add
 * and Remove. Up and Down run the two closure classes on the table, and they are enabled only
 * while the table is enabled and a row is selected. The static entry point builds the same bar for
 * any table without a helper object.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class AddRemoveUpDownTableHelper extends AddRemoveTableHelper {

   public AddRemoveUpDownTableHelper(AbstractRowsTableModel model) {
      super(model);
   }

   /**
    * Replaces the base bar so getPanel shows the four-button version.
    */
   protected JPanel createButtonPanel() {
      return buildUpDownButtonPanel(table, editor, column);
   }

   /**
    * The editor is always null here; Add starts editing the given column.
    */
   public static JPanel createUpDownButtonPanel(final JTable table, final int column) {
      return buildUpDownButtonPanel(table, null, column);
   }

   /**
    * Add and Remove keep their own wiring from buildButtonPanel. Up and Down start disabled
    * because nothing is selected yet. UpDownSelectionListener and UpDownEnabledListener then
    * toggle them together.
    */
   private static JPanel buildUpDownButtonPanel(final JTable table, final RowEditor editor, final int column) {
      JPanel buttonPanel = AddRemoveTableHelper.buildButtonPanel(table, editor, column);

      JButton upButton = new JButton("Up");
      JButton downButton = new JButton("Down");
      upButton.setEnabled(false);
      downButton.setEnabled(false);

      buttonPanel.add(upButton, "wmin button");
      buttonPanel.add(downButton, "wmin button");

      upButton.addActionListener(new AddRemoveUpDownTableHelperClosure(table));
      downButton.addActionListener(new AddRemoveUpDownTableHelperClosure2(table));

      table.getSelectionModel().addListSelectionListener(
              new UpDownSelectionListener(table, upButton, downButton));
      table.addPropertyChangeListener("enabled",
              new UpDownEnabledListener(table, upButton, downButton));

      return buttonPanel;
   }
}
