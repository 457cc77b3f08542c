/*
 * Base for viewers of a transaction's request or response body. It maps the TransactionViewer
 * methods onto differently named hooks that subclasses override, for example display to
 * loadTransaction and search to findMatch to getSearchHitPosition. One flag bit chooses the side
 * for every body and header helper; the helpers read decoded bytes, text or a stream, or write a
 * new body back. Read failures are logged through the context and yield an empty array or an empty
 * stream instead of an exception.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import java.io.IOException;
import java.io.InputStream;

public abstract class TransactionBodyViewer implements TransactionViewer {
    private static int rowLimit = 100;

    /**
     * Fixed at 100 here; a subclass overrides this method to change it.
     */
    public int getRowLimit() {
        return 100;
    }

    /**
     * Null means no hit position is known; search returns this value through findMatch.
     */
    public Integer getSearchHitPosition(SearchHit searchHit) {
        return null;
    }

    /**
     * Throws unless a subclass overrides it, so highlight and selectMatch throw by default too.
     */
    public void showSearchHit(SearchHit searchHit) {
        throw new UnsupportedOperationException();
    }

    /**
     * Callers also see this value as the index through getIndex.
     */
    public int getPriority() {
        return 8;
    }

    public boolean isEnabled() {
        return true;
    }

    // the TransactionViewer contract, in the names the viewers implement

    public int getIndex() {
        return getPriority();
    }

    public void display(Transaction transaction, int flags) {
        loadTransaction(transaction, flags);
    }

    public abstract void loadTransaction(Transaction transaction, int flags);

    public boolean isSearchable() {
        return true;
    }

    public Integer search(SearchHit hit) {
        return findMatch(hit);
    }

    public Integer findMatch(SearchHit hit) {
        return getSearchHitPosition(hit);
    }

    public void highlight(SearchHit hit) {
        selectMatch(hit);
    }

    public void selectMatch(SearchHit hit) {
        showSearchHit(hit);
    }

    public void clearSelection() {
        clearView();
    }

    public void clearView() {
    }

    /**
     * Defaults to false, so a subclass must override canView to be offered for any transaction.
     */
    public boolean isApplicable(Transaction transaction, int flags) {
        return canView(transaction, flags);
    }

    public boolean canView(Transaction transaction, int flags) {
        return false;
    }

    public int getPosition() {
        return getOrder();
    }

    public int getOrder() {
        return 0;
    }

    public void addMouseListener(MouseListener listener) {
        addScrollListener(listener);
    }

    public void addScrollListener(MouseListener listener) {
    }

    /**
     * Closing is allowed only when save returns true.
     */
    public boolean canClose() {
        return save();
    }

    /**
     * Editors write their edits back to the transaction here; false keeps the editor open.
     */
    public boolean save() {
        return true;
    }

    // bit 1 of the flags selects the request side, otherwise the response side
    protected static Fields getHeaders(Transaction transaction, int flags) {
        if ((flags & 1) != 0) {
            return transaction.getRequestHeader();
        } else {
            return transaction.getResponseHeader();
        }
    }

    /**
     * Returns an empty array instead of throwing when decoding fails, and the error message goes
     * to the context's error log.
     */
    protected final byte[] getBodyBytes(Transaction transaction, int flags) {
        try {
            if ((flags & 1) != 0) {
                return transaction.getDecodedRequestBody();
            } else {
                return transaction.getDecodedResponseBody();
            }
        } catch (IOException ioe) {
            logError(ioe.getMessage());
            return new byte[0];
        }
    }

    /**
     * Passes that side's headers to ContentTypes.decodeText together with the bytes, and returns
     * null only when the body bytes are null.
     */
    protected final String getBodyText(Transaction transaction, int flags) {
        Fields fields = getHeaders(transaction, flags);
        byte[] bytes = getBodyBytes(transaction, flags);
        return bytes != null ? ContentTypes.decodeText(fields, bytes) : null;
    }

    /**
     * On an I/O error it logs the message and returns a stream already at its end, so callers get
     * a stream rather than an exception.
     */
    protected final InputStream getBodyStream(Transaction transaction, int flags) {
        try {
            if ((flags & 1) != 0) {
                return transaction.getDecodedRequestBodyStream();
            } else {
                return transaction.getDecodedResponseBodyStream();
            }
        } catch (IOException ioe) {
            logError(ioe.getMessage());
            return new EmptyBodyStream(this);
        }
    }

    protected static boolean hasBody(Transaction transaction, int flags) {
        return (flags & 1) != 0 ?
                transaction.hasRequestBody()
                :
                transaction.hasResponseBody();
    }

    /**
     * Stores the bytes as already decoded and keeps Content-Length in step with them. For example,
     * a 42-byte array replaces any existing header with a value of 42, and null only removes the
     * header. The headers are left alone when that side has none.
     */
    protected final void setBody(Transaction transaction, int flags, byte[] data) {
        if ((flags & 1) != 0) {
            transaction.setRequestBody(data);
            transaction.setRequestBodyDecoded(true);
        } else {
            transaction.setResponseBody(data);
            transaction.setResponseBodyDecoded(true);
        }

        Fields f = getHeaders(transaction, flags);
        if (f != null) {
            if (data != null) { // when rewriting body, set content length
                // Removed first so that adding it back does not leave two Content-Length fields.
                f.removeField("Content-Length");
                f.addField("Content-Length", data.length + "");
            } else {
                f.removeField("Content-Length");
            }
        }
    }

    private static void logError(String message) {
        CharlesContext.getInstance().error(message);
    }
}
