/*
 * Base table model for the chart views. It shows the transactions gathered from a selection as
 * numbered rows followed by a fixed number of footer rows, and it leaves sorting and summary
 * values to subclasses. view collects transactions through a TransactionCollector, then calls the
 * subclass update while holding the list's lock, then fires a full data change. A change event on
 * a watched transaction reruns view with the same source.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractChartTableModel extends AbstractTableModel implements ModelListener {
  protected ModelNode[] source;
  /**
   * Starts as the shared empty list, so getRowCount and view work before the first view call. view
   * replaces the list rather than changing it.
   */
  protected List transactions = Collections.EMPTY_LIST;
  private String[] columnNames;
  private Class[] columnClasses;
  protected int footerRows;
  /**
   * One row object is reused for every cell in column 2. getValueAt reloads it with that row's
   * transaction, so a caller must use the value before asking for another cell.
   */
  protected ChartRow info;

  public AbstractChartTableModel(String[] columnNames, Class[] columnClasses, int footerRows) {
    this.columnNames = columnNames;
    this.columnClasses = columnClasses;
    this.footerRows = footerRows;
  }

  /**
   * Detaches this model from the previous transactions first, so listeners do not pile up across
   * repeated views.
   */
  public void view(ModelNode[] source) {
    synchronized (transactions) {
      for (int i = 0; i < transactions.size(); i++) {
        ((ModelNode)transactions.get(i)).removeModelListener(this);
      }
    }
    this.source = source;
    TransactionCollector collector = new TransactionCollector();
    transactions = collector.getTransactions();
    synchronized (transactions) {
      collector.addNodes(source);
      // Referees are added only when the selection is a single transaction, and only then are
      // listeners attached; the listener loop starts at index 1.
      if (source.length == 1 && source[0] instanceof Transaction) {
        collector.addReferees((Transaction)source[0]);
        for (int i = 1; i < transactions.size(); i++) {
          ((Transaction)transactions.get(i)).addModelListener(this);
        }
      }
      update();
    }
    fireTableDataChanged();
  }

  protected abstract void update();

  public int getColumnCount() {
    return columnClasses.length;
  }

  public Class getColumnClass(int columnIndex) {
    return columnClasses[columnIndex];
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }
  public int getRowCount() {
    return transactions.size() + footerRows;
  }

  public Object getValueAt(int row, int col) {
    if (row < transactions.size()) {
      Transaction tx = (Transaction)transactions.get(row);
      switch (col) {
        case 0: return new Integer(row + 1);
        case 1: return tx;
        case 2:
          info.load(tx);
          return info;
      }
      return tx;
    } else {
      // Rows past the transactions are footers, and they are numbered from 0 for the subclass.
      return getFooterValueAt(row - transactions.size(), col);
    }
  }

  protected abstract Object getFooterValueAt(int row, int col);

  public void modelChildAdded(ModelEvent e) {
    throw new UnsupportedOperationException();
  }

  public void modelChanged(ModelEvent e) {
    view(source);
  }

  public void modelChildRemoved(ModelEvent e) {
    throw new UnsupportedOperationException();
  }
}
