/*
 * Supplies a tree model and maps a value to its path, or null if it is absent.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public interface TreeSource {

  public TreePath pathOf(Object value);

  public TreeModel getModel();

}
