/*
 * A table model that also reports how many footer rows it has.
 */
package com.xk72.charles.gui.lib;

import javax.swing.table.TableModel;

public interface FooterTableModel extends TableModel {
  int getFooterRows();
}
