/*
 * Table model whose rows can be created, added, read, replaced, removed and moved as whole row
 * objects, with all rows available as a list.
 */
package com.xk72.charles.gui.lib;

import java.util.List;

import javax.swing.table.TableModel;

public interface EditableRowTableModel extends TableModel {

    public void removeRows(int[] rowIndexes);

    public Object newRow();

    public int addRow(Object row);

    public Object getRowAt(int rowIndex);

    public void setRowAt(int rowIndex, Object row);

    public int[] moveRows(int[] rowIndexes, int amount);

    public List getRows();
}
