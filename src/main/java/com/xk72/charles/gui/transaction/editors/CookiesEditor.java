/*
 * Parses the Cookie or Set-Cookie headers chosen by the flags into pair lists, shows the first
 * pair of each in a two-column table, and on save rebuilds those headers from the rows. The
 * transaction and flags from the last computeResult are kept in fields that save uses, so save
 * acts only after a result was computed and before clearView drops the transaction. The table's
 * model is replaced on each computation.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.cookie.Cookie;
import com.xk72.charles.lib.cookie.CookieList;
import com.xk72.charles.lib.cookie.CookiePair;
import com.xk72.charles.lib.cookie.SetCookie;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Edits the cookies of a message as name/value rows: the Cookie headers of a request, the
 * Set-Cookie headers of a response. A cookie's attributes are kept as they were.
 */
public final class CookiesEditor extends AsyncTransactionViewer
{
  private Transaction transaction;
  private int flags;
  private CookiesTableModel model;
  private JPanel panel = new JPanel();
  private JTable table;

  public CookiesEditor()
  {
    panel.setLayout(new BorderLayout());
    panel.add(super.getScrollPane(), "Center");
    // Column widths are remembered under the given key; column 0 is sized to its content plus
    // padding, and column 1 takes the remaining width.
    table = new MemoryJTable("CookiesEditor.TABLE_COLUMN_STATES")
    {
      protected void layoutColumns()
      {
        TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
        TableLayoutUtils.fillRemainingWidth(this, 1);
      }
    };
    TableLayoutUtils.setTerminateEditOnFocusLost(table);
    TableLayoutUtils.styleTable(table);
    panel.add(AddRemoveUpDownTableHelper.createUpDownButtonPanel(table, 0), "South");
  }

  public final JComponent getScrollPane()
  {
    return panel;
  }

  public final String getTitle()
  {
    return "Cookies";
  }

  public final int getOrder()
  {
    return 4;
  }

  // request side edits Cookie, response side Set-Cookie
  private static String headerName(int flags)
  {
    // Bit 1 of the flags picks the request side, so flags 3 give "Cookie" and flags 2 give
    // "Set-Cookie".
    return (flags & 1) != 0 ? "Cookie" : "Set-Cookie";
  }

  public final boolean isApplicable(Transaction transaction, int flags)
  {
    // Applicable only when the side's headers exist and hold a header of that name.
    Fields fields = getHeaders(transaction, flags);
    return fields != null && fields.getField(headerName(flags)) != null;
  }

  public final ViewerResult computeResult(Transaction transaction, int flags)
  {
    this.transaction = transaction;
    this.flags = flags;
    Fields fields = getHeaders(transaction, flags);
    // Request headers are parsed as Cookie values and response headers as Set-Cookie values; each
    // cookie contributes its parts list as one row.
    List cookies = (flags & 1) != 0 ? Cookie.parseCookies(fields) : SetCookie.parseSetCookieHeaders(fields);
    List rows = new ArrayList();
    for (Iterator it = cookies.iterator(); it.hasNext();)
    {
      rows.add(((Cookie) it.next()).getParts());
    }
    model = new CookiesTableModel(rows);
    table.setModel(model);
    return new ViewerResult(table);
  }

  public final void clearView()
  {
    super.clearView();
    transaction = null;
  }

  public final boolean save()
  {
    if (!super.save())
    {
      return false;
    }
    // Pending cell edits are committed first, so the value being typed is part of the rebuilt
    // header.
    TableLayoutUtils.stopAllCellEditing((Container) table);
    // After clearView, or before any result, the transaction is null; save then changes nothing
    // but still returns true.
    if (transaction != null)
    {
      Fields fields = getHeaders(transaction, flags);
      String name = headerName(flags);
      // The old header is removed and rebuilt from the rows in table order.
      fields.removeField(name);
      StringBuffer cookieHeader = new StringBuffer();
      for (Iterator it = model.getRows().iterator(); it.hasNext();)
      {
        CookieList parts = (CookieList) it.next();
        // a row whose name was cleared is dropped
        if (parts.get(0).getName() == null || parts.get(0).getName().length() == 0)
        {
          continue;
        }
        // a request's cookies share one Cookie header; each response cookie gets a Set-Cookie
        StringBuffer cookie = (flags & 1) != 0 ? cookieHeader : new StringBuffer();
        for (int i = 0; i < parts.size(); i++)
        {
          CookiePair pair = parts.get(i);
          // A separator goes before every pair except the first in the buffer, so request cookies
          // after the first are also joined with "; ".
          if (cookie.length() > 0)
          {
            cookie.append("; ");
          }
          if (i == 0)
          {
            pair.appendTo(cookie);
            continue;
          }
          // attributes are written unquoted, so an Expires date keeps its plain form; those of a
          // request cookie were read with their '$' taken off
          cookie.append((flags & 1) != 0 ? "$" : "").append(pair.getName());
          // An attribute without a value, such as Secure, is written as its bare name.
          if (pair.getValue() != null)
          {
            cookie.append('=').append(pair.getValue());
          }
        }
        // A response cookie is complete here and gets its own header; request cookies keep
        // accumulating in the shared buffer.
        if ((flags & 1) == 0)
        {
          fields.addField(name, cookie.toString());
        }
      }
      // The request's single Cookie header is added after the loop, and only if some row had a
      // name, so clearing every name removes the header.
      if (cookieHeader.length() > 0)
      {
        fields.addField(name, cookieHeader.toString());
      }
    }
    return true;
  }

  /**
   * Rows are the cookies' own pair lists, so an edit changes the first pair, the name and value.
   */
  private static final class CookiesTableModel extends AbstractRowsTableModel
  {
    CookiesTableModel(List rows)
    {
      super(rows);
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int column)
    {
      return column == 0 ? "Name" : "Value";
    }

    public Object getValueAt(int row, int column)
    {
      CookiePair pair = ((CookieList) getRowAt(row)).get(0);
      return column == 0 ? pair.getName() : pair.getValue();
    }

    public boolean isCellEditable(int row, int column)
    {
      return true;
    }

    public void setValueAt(Object value, int row, int column)
    {
      CookiePair pair = ((CookieList) getRowAt(row)).get(0);
      if (column == 0)
      {
        pair.setName((String) value);
      }
      else
      {
        pair.setValue((String) value);
      }
      setDirty();
    }

    public Object newRow()
    {
      CookieList parts = new CookieList();
      // New rows start with an empty name and value; if the name is left empty, the row is dropped
      // on save.
      parts.add(new CookiePair("", ""));
      return parts;
    }
  }
}
