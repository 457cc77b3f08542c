/*
 * Shows the query string of a request URL as a name/value table. canView and computeResult apply
 * the same test, that the transaction's file is non-null and contains '?', so computeResult
 * returns null only for a transaction canView would refuse. The text after the first '?' is parsed
 * as FormData with the charset from the target side's headers. It is then shown in a headerless
 * MemoryJTable.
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

import javax.swing.JTable;

public final class URLEncodedQueryViewer extends AsyncTransactionViewer {
    private JTable table;

    public final String getTitle() {
        return "Query String";
    }

    /**
     * Fixed order and priority values reported to the viewer framework.
     */
    public final int getOrder() {
        return 4;
    }

    public final int getPriority() {
        return 90;
    }

    public final boolean canView(Transaction transaction, int target) {
        // Only the presence of '?' in the file is tested; the target side is not consulted.
        if ((transaction.getFile() != null) && (transaction.getFile().indexOf('?') != -1)) {
            return true;
        } else {
            return false;
        }
    }

    public final ViewerResult computeResult(Transaction transaction, int target) {
        if ((transaction.getFile() != null) && (transaction.getFile().indexOf('?') != -1)) {
            String file = transaction.getFile();
            // Example: a file of "/search?q=a&n=2" gives "q=a&n=2", and a trailing '?' gives an
            // empty string.
            String name = file.substring(file.indexOf('?') + 1);
            FormData formData = new FormData(name, ContentTypes.getCharset(getHeaders(transaction, target)));

            // Column states are stored under a key of their own.
            table = new MemoryJTable(new URLEncodedParserTableModel(formData), "URLEncodedQueryViewer.TABLE_COLUMN_STATES") {
                protected void layoutColumns() {
                    TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                    TableLayoutUtils.fillRemainingWidth(this, 1);
                    super.doLayout();
                }
            };

            TableLayoutUtils.styleTable(table);
            table.setTableHeader(null);
            table.addMouseListener(new CellValuePopupListener(1));

            return new ViewerResult(table);
        } else {
            return null;
        }
    }
}
