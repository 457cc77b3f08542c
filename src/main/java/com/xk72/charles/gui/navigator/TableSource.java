/*
 * Supplies a table model and maps a value to its row, or -1 if it is absent.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.table.TableModel;

public interface TableSource {

  public TableModel getModel();

  public int rowOf(Object value);

}
