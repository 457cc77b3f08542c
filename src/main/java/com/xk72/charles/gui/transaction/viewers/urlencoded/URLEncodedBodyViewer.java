/*
 * Shows an application/x-www-form-urlencoded body as a two-column name/value table. canView checks
 * that the side has headers, a body and a form-encoded type. computeResult decodes the body bytes
 * into FormData, passes the header charset along, and wraps the result in a
 * URLEncodedParserTableModel inside a MemoryJTable. The table field is rebuilt on each call.
 */
package com.xk72.charles.gui.transaction.viewers.urlencoded;

import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.URLEncodedParserTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.FormData;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import javax.swing.JTable;

public final class URLEncodedBodyViewer extends AsyncTransactionViewer {
    private JTable table;

    public final String getTitle() {
        return "Form";
    }

    public final boolean canView(Transaction transaction, int target) {
        Fields headers = getHeaders(transaction, target);
        if (headers != null) {
            if (hasBody(transaction, target)) {
                return FormData.isFormUrlEncoded(headers);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final ViewerResult computeResult(Transaction transaction, int target) {
        Fields headers = getHeaders(transaction, target);
        byte[] body = getBodyBytes(transaction, target);
        // A null body yields a null result instead of a table.
        if (body != null) {
            String ce = ContentTypes.getCharset(headers);
            // The bytes become a String using the platform default charset; the charset from the
            // headers, which may be null, is passed to FormData separately.
            FormData formData = new FormData(new String(body), ce);

            // The string key names the stored column-state entry and differs from the query-string
            // viewer's key.
            table = new MemoryJTable(new URLEncodedParserTableModel(formData), "URLEncodedBodyViewer.TABLE_COLUMN_STATES") {
                protected void layoutColumns() {
                    TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                    TableLayoutUtils.fillRemainingWidth(this, 1);
                }
            };
            // Removing the header leaves only the name and value rows.
            table.setTableHeader(null);
            TableLayoutUtils.styleTable(table);
            table.addMouseListener(new CellValuePopupListener(1));

            return new ViewerResult(table);
        } else {
            return null;
        }
    }
}
