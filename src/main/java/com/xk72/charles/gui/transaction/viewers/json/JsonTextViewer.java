/*
 * Shows a JSON body as text by passing the decoded body text to a JavaScript editor configuration,
 * which builds the result.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.ViewerContainer;
import com.xk72.charles.gui.transaction.viewers.gen.JavaScriptEditorPaneConfig;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

public final class JsonTextViewer extends JsonViewerBase {
  /**
   * Built once per viewer and reused for every message shown.
   */
  private ViewerContainer delegate = new JavaScriptEditorPaneConfig();

  public final String getTitle() {
    return "JSON Text";
  }

  public final ViewerResult computeResult(Transaction transaction, int message) {
    final String text = getBodyText(transaction, message);
    // Without body text, null is returned and the delegate is not called.
    if (text != null) {
      return delegate.showText(text);
    }

    return null;
  }
}
