/*
 * Base for viewers of AMF bodies. A viewer applies when the headers chosen by the flags carry one
 * of two exact AMF content types.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

public abstract class AMFViewerBase extends AsyncTransactionViewer {
    private static String MIME_AMF = "application/x-amf";
    private static String MIME_AMF3 = "application/x-amf3-object";

    /**
     * Returns false when there are no headers or no base content type. The content type must match
     * one of the two types exactly, compared case-sensitively.
     */
    public boolean isApplicable(Transaction request, int flags) {
        Fields fields = getHeaders(request, flags);
        if (fields != null) {
            String contentType = ContentTypes.getBaseContentType(fields);
            if (contentType != null && (contentType.equals(MIME_AMF) || contentType.equals(MIME_AMF3))) {
                return true;
            }
        }
        return false;
    }

}
