/*
 * Tree table model that makes column 1 of property nodes editable and writes edited values into
 * the node. When the node rejects a value with EditorException, the value is dropped and the node
 * keeps its old one. Other nodes and columns use the base model's editability.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableNode;

final class PropertyTreeTableModel extends TreeTableModel
{
  private AuthHeadersEditor owner;

  PropertyTreeTableModel(AuthHeadersEditor owner, Object root)
  {
    super(root);
  }

  public final boolean isCellEditable(Object node, int column)
  {
    if (node instanceof PropertyTreeTableNode && column == 1)
      return true;
    return super.isCellEditable(node, column);
  }

  public final void setValueAt(Object aValue, Object node, int column)
  {
    if (node instanceof PropertyTreeTableNode)
    {
      try
      {
        ((PropertyTreeTableNode) node).writeValue(aValue);
      }
      catch (EditorException e)
      {
        // rejected value: the node keeps its old value
      }
    }
  }
}
