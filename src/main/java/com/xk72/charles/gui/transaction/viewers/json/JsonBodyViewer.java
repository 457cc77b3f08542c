/*
 * Shows a message body as a JSON tree by decoding the body with its headers' charset and passing
 * the text to createTreeViewer.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

public final class JsonBodyViewer extends AbstractJSONTreeViewer {
  public final String getTitle() {
    return "JSON";
  }

  public final ViewerResult computeResult(Transaction transaction, int message) {
    Fields headers = getHeaders(transaction, message);
    byte[] data = getBodyBytes(transaction, message);

    // Both headers and body are needed to decode the text; otherwise null is returned.
    if (headers != null && data != null) {
      String json = ContentTypes.decodeText(headers, data);
      return createTreeViewer(transaction, json);
    } else {
      return null;
    }
  }

  public final boolean canView(Transaction transaction, int message) {
    // A message without a body is rejected before the content-type and sniffing checks run.
    byte[] body = getBodyBytes(transaction, message);
    if (body == null) {
      return false;
    }
    return super.canView(transaction, message);
  }
}
