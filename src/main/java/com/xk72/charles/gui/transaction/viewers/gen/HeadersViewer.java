/*
 * Lists one side's headers in a two-column name/value table with the column header hidden.
 * computeResult returns null when getHeaders gives null. Otherwise it wraps the headers in
 * HeaderTableModel and builds a new table whose first column is sized to its names and whose
 * second fills the rest. Search hits of kinds 1 and 4 map to 0 and other kinds map to null, and
 * selectMatch does nothing.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.NameValueTableCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class HeadersViewer extends AsyncTransactionViewer {

    private JTable table;

    public final String getTitle() {
        return "Headers";
    }

    public final int getOrder() {
        return 4;
    }

    public final ViewerResult computeResult(Transaction t, int flags) {
        Fields headers;

        if ((headers = getHeaders(t, flags)) != null) {
            HeaderTableModel model = new HeaderTableModel(headers);
            table = new JTable(model) {
                public void doLayout() {
                    TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                    TableLayoutUtils.fillRemainingWidth(this, 1);
                    super.doLayout();
                }
            };
            table.addMouseListener(new CellValuePopupListener(1));

            table.setDefaultRenderer(Object.class, new NameValueTableCellRenderer());

            TableLayoutUtils.styleTable(table, false);

            table.setShowGrid(false);
            table.setTableHeader(null);

            return new ViewerResult(table);
        }

        return null;
    }

    public final boolean isApplicable(Transaction t, int flags) {
        return getHeaders(t, flags) != null;
    }

    public final Integer findMatch(SearchHit searchHit) {
        if (searchHit.getKind() == 1 || searchHit.getKind() == 4) {
            return new Integer(0);
        } else {
            return null;
        }
    }

    public final int getPreferredWidth() {
        return 80;
    }

    public final void selectMatch(SearchHit searchHit) {
    }

    /**
     * Read-only view over a Fields object. Every call reads through to the fields, so the row
     * count follows the current field count.
     */
    static class HeaderTableModel extends AbstractTableModel {

        private Fields fields;

        public HeaderTableModel(Fields fields) {
            this.fields = fields;
        }

        public int getColumnCount() {
            return 2;
        }

        public Class getColumnClass(int i) {
            return String.class;
        }

        public String getColumnName(int i) {
            return ((i == 0)) ? "Name" : "Value";
        }

        // HTTP headers get an extra first row holding the request or status line
        public int getRowCount() {
            // E.g. HttpFields with three fields give four rows, while any other Fields give
            // exactly their field count.
            return (fields instanceof HttpFields) ? (fields.getFieldCount() + 1) : fields.getFieldCount();
        }

        /**
         * For HttpFields, row 0 has a null name and the first line as its value, and later rows
         * shift down by one, so row 2 reads field 1.
         */
        public Object getValueAt(int row, int col) {
            if (fields instanceof HttpFields) {
                if (row == 0) {
                    return (col == 0) ? null : ((HttpFields) fields).getFirstLine();
                } else {
                    row--;
                }
            }

            return (col == 0) ? fields.getFieldName(row) : fields.getFieldValue(row);
        }
    }
}
