/*
 * Shows the URL and request-line parts of a transaction as a two-column Name/Value table. Edits in
 * the value column go straight into the transaction through the model's setValueAt. Changing the
 * host or port also rewrites an existing Host header. computeResult builds a new table over a
 * fresh URLTableModel on each call, and save only commits a cell still being edited.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.Container;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class URLEditor extends AsyncTransactionViewer
{
  private JTable table;

  public String getTitle()
  {
    return "URL";
  }

  public int getOrder()
  {
    return 4;
  }

  public boolean isApplicable(Transaction transaction, int flags)
  {
    return true;
  }

  public ViewerResult computeResult(Transaction transaction, int flags)
  {
    // A new table is built for each transaction. Every table made here passes MemoryJTable the
    // same column-state key.
    table = new MemoryJTable(new URLTableModel(transaction), "URLEditor.TABLE_COLUMN_STATES")
    {
      protected void layoutColumns()
      {
        // The name column gets 5 padding and the value column none.
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.setColumnWidthWithPadding(this, 1, 0);
      }
    };
    TableLayoutUtils.styleTable(table);
    TableLayoutUtils.setTerminateEditOnFocusLost(table);
    return new ViewerResult(table);
  }

  public boolean save()
  {
    if (!super.save())
      return false;
    // Commits an open cell edit, so its value is written through setValueAt before save returns.
    TableLayoutUtils.stopAllCellEditing((Container) table);
    return true;
  }

  // ------------------------------------------------------------------
  //
  // TableModel
  //
  // ------------------------------------------------------------------

  static class URLTableModel extends AbstractTableModel
  {
    private Transaction transaction;

    /**
     * Row order must match the case numbers in getValueAt and setValueAt, from row 0 for Method to
     * row 6 for Version.
     */
    private static final String[] URL_PARTS = {
            "Method",
            "Protocol",
            "Host",
            "Port",
            "Path",
            "Query",
            "Version"};

    public URLTableModel(Transaction transaction)
    {
      this.transaction = transaction;
    }

    public int getColumnCount()
    {
      return 2;
    }

    private static Class stringArrayClass;

    /**
     * Every column reports String.class, the component type of a String array. It is computed on
     * first use and cached in the static field.
     */
    public Class getColumnClass(int columnIndex)
    {
      Class stringArrayClass;
      if ((stringArrayClass = URLTableModel.stringArrayClass) == null)
      {
        stringArrayClass = new String[0].getClass().getComponentType();
        URLTableModel.stringArrayClass = stringArrayClass;
      }
      return stringArrayClass;
    }

    public String getColumnName(int columnIndex)
    {
      return columnIndex == 0 ? "Name" : "Value";
    }

    public int getRowCount()
    {
      return URL_PARTS.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      if (columnIndex == 0)
        return URL_PARTS[rowIndex];

      switch (rowIndex)
      {
        case 0:
          return transaction.getMethod();
        case 1:
          return transaction.getProtocol();
        case 2:
          return transaction.getHost();
        case 3:
          // Port -1 means none and shows as an empty cell. Port 8080 shows as "8080".
          return transaction.getPort() != -1 ? "" + transaction.getPort() : "";
        case 4:
          return transaction.getPath();
        case 5:
          return transaction.getQuery();
        case 6:
          return transaction.getProtocolVersion();
      }
      // Reached only for a row index outside 0 to 6.
      return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return columnIndex == 1;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
      // Only column 1 is editable, so the row index alone picks the part. The value is cast to
      // String, matching getColumnClass.
      String s = (String) value;

      switch (rowIndex)
      {
        case 0:
          transaction.setMethod(s);
          break;
        case 1:
          transaction.setProtocol(s);
          break;
        case 2:
          transaction.setHost(s);
          updateHostHeader();
          break;
        case 3:
          // Text that is not an integer, including an empty cell, sets the port to -1.
          try
          {
            transaction.setPort(Integer.parseInt(s));
          }
          catch (NumberFormatException e)
          {
            transaction.setPort(-1);
          }
          updateHostHeader();
          break;
        case 4:
          transaction.setPath(s);
          break;
        case 5:
          // An empty cell stores the query as null, not as "".
          if (s.length() > 0)
            transaction.setQuery(s);
          else
            transaction.setQuery(null);
          break;
        case 6:
          transaction.setProtocolVersion(s);
      }
    }

    /**
     * Rewrites the Host header as the host, or as host:port when a port is set, so host "a" with
     * port 8080 gives "a:8080". Nothing changes when there is no request header or it has no Host
     * field.
     */
    private void updateHostHeader()
    {
      Fields rh;
      if ((rh = transaction.getRequestHeader()) != null && rh.getField("Host") != null)
        rh.setField("Host", transaction.getHost() + (transaction.getPort() != -1 ? ":" + transaction.getPort() : ""));
    }
  }
}
