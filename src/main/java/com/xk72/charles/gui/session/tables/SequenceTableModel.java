package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.IconMap;
import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.gui.navigator.TableSource;
import com.xk72.charles.gui.session.TransactionSummary;
import com.xk72.charles.gui.session.list.AbstractNodeList;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The session's timed nodes in start-time order as table rows. Column -1 gives the node itself.
 */
public final class SequenceTableModel extends AbstractNodeList implements TableSource {
  private static final String[] COLUMN_NAMES = new String[]{"", "Code", "Method", "Host", "Path", "Duration", "Size", "Status", "Info"};

  // assigned in initialize, which runs inside the super constructor
  private SequenceTableModelImpl tableModel;

  public SequenceTableModel(Session session, NodeSelector selector) {
    super(session, selector);
  }

  protected void initialize() {
    tableModel = new SequenceTableModelImpl();
  }

  public TableModel getModel() {
    return tableModel;
  }

  public int rowOf(Object value) {
    return indexOf(value);
  }

  protected Object createValue(ModelNode node, int pos) {
    tableModel.fireTableRowsInserted(pos, pos);
    return node;
  }

  protected void onRemoved(int pos, Object object) {
    tableModel.fireTableRowsDeleted(pos, pos);
  }

  protected void updateValue(ModelNode node, Object object) {
    int row = indexOf(node);
    if (row != -1) {
      tableModel.fireTableRowsUpdated(row, row);
    }
  }

  private final class SequenceTableModelImpl extends AbstractTableModel {
    public int getRowCount() {
      return size();
    }

    public int getColumnCount() {
      return COLUMN_NAMES.length;
    }

    public String getColumnName(int column) {
      return COLUMN_NAMES[column];
    }

    public Class getColumnClass(int column) {
      return column == 0 ? Icon.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
      ModelNode node;
      synchronized (SequenceTableModel.this) {
        if (row < 0 || row >= sortedNodes.size()) return null;
        node = (ModelNode) sortedNodes.get(row);
      }
      if (column == -1) return node;
      if (!(node instanceof Transaction)) {
        return column == 4 ? node.toString() : null;
      }
      Transaction t = (Transaction) node;
      switch (column) {
        case 0: {
          String iconName = IconMap.nodeIcon(t);
          return IconCache.loadIcon(iconName != null ? iconName : "generic", "tree");
        }
        case 1:
          return t.getResponseHeader() != null ? String.valueOf(t.getResponseStatus()) : "";
        case 2:
          return t.getMethod();
        case 3:
          return t.getHost();
        case 4:
          return t.getFile();
        case 5:
          return t.getEndTime() != 0L && t.getStartTime() != 0L ? (t.getEndTime() - t.getStartTime()) + " ms" : "";
        case 6:
          return t.getResponseHeader() != null ? (t.getResponseHeaderSize() + t.getResponseSize()) + " bytes" : "";
        case 7:
          return Transaction.statusName(t.getStatus());
        case 8:
          return TransactionSummary.getSummary(t);
        default:
          return null;
      }
    }
  }
}
