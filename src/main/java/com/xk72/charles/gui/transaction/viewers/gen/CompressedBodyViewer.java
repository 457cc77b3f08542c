/*
 * Shows the still-encoded body of the request or response side as hex and ASCII, for sides that
 * declare a content encoding and whose body has not been decoded. In both isApplicable and
 * computeResult, bit 1 of flags selects the request side and its absence selects the response
 * side. One text pane is built in the constructor and refilled by each computeResult.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.awt.Rectangle;
import java.awt.event.MouseListener;

public final class CompressedBodyViewer extends AsyncTransactionViewer {

    private HexAsciiTextPane textPane;

    public CompressedBodyViewer() {
        textPane = new HexAsciiTextPane() {
            // scroll requests are ignored
            public void scrollRectToVisible(Rectangle r) {
            }
        };
        // The pane is made read-only with line wrapping off, then the shared text-area setup is
        // applied.
        textPane.setEditable(false);
        textPane.setLineWrap(false);
        TextAreaUtils.configureTextArea(textPane);
    }

    public final String getTitle() {
        return "Compressed";
    }

    public final boolean isApplicable(Transaction t, int flags) {
        // only applies when there is a body that has a content encoding and has not been decoded
        if (!hasBody(t, flags)) {
            return false;
        }
        if ((flags & 1) != 0) {
            return (t.getRequestContentEncoding() != null && !t.isRequestBodyDecoded());
        } else {
            return (t.getResponseContentEncoding() != null && !t.isResponseBodyDecoded());
        }
    }

    public final ViewerResult computeResult(Transaction t, int flags) {
        byte[] body;
        if ((flags & 1) != 0) {
            body = t.getRequestBody();
        } else {
            body = t.getResponseBody();
        }

        // A null body gives a null result and leaves the pane holding its previous bytes.
        if (body != null) {
            textPane.setBytes(body);
            return new ViewerResult(textPane);
        }

        return null;
    }

    /**
     * Scroll listeners are attached to the pane itself as mouse listeners.
     */
    public final void addScrollListener(MouseListener listener) {
        textPane.addMouseListener(listener);
    }

    public final int getPreferredWidth() {
        return 0;
    }
}
