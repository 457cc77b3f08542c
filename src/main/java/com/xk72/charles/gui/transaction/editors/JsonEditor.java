/*
 * Editable JSON body view. computeResult loads the body text of one side of a transaction into an
 * editable highlighting pane and remembers which transaction and side it showed. save then encodes
 * the edited text and writes it back to that same body.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.transaction.viewers.ViewerContainer;
import com.xk72.charles.gui.transaction.viewers.gen.JavaScriptEditorPaneConfig;
import com.xk72.charles.gui.transaction.viewers.json.JsonViewerBase;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

/**
 * JSON body editor: the JSON text in the same highlighting pane as the JSON Text viewer, made
 * editable.
 */
public final class JsonEditor extends JsonViewerBase
{
  /**
   * Shows, highlights and holds the edited text; the constructor makes it editable.
   */
  private ViewerContainer delegate = new JavaScriptEditorPaneConfig();
  private Transaction transaction;
  private int index;

  public JsonEditor()
  {
    delegate.getEditor().setEditable(true);
  }

  public final String getTitle()
  {
    return "JSON";
  }

  public final ViewerResult computeResult(Transaction transaction, int index)
  {
    // Kept for save, which writes to whichever body was shown last.
    this.transaction = transaction;
    this.index = index;

    String text = getBodyText(transaction, index);
    // A missing body opens as an empty editor, so saving it unchanged stores a null body.
    return delegate.showText(text != null ? text : "");
  }

  public final void addScrollListener(MouseListener ml)
  {
    delegate.getEditor().addMouseListener(ml);
  }

  public final boolean save()
  {
    if (!super.save())
    {
      return false;
    }

    // No body has been shown yet, so there is nothing to write, and the save still counts as done.
    if (transaction == null)
    {
      return true;
    }

    // Written back as TextBodyEditor does: in the charset of the body it replaces, null when
    // empty.
    String text = delegate.getEditor().getText();
    byte[] bytes = null;
    if (text.length() > 0)
    {
      Fields headers = getHeaders(transaction, index);
      byte[] body = getBodyBytes(transaction, index);
      // Detecting the charset needs both the current headers and the current bytes; if either is
      // missing, the charset passed on is null.
      String charset = headers != null && body != null ? ContentTypes.detectCharset(headers, body) : null;
      bytes = ContentTypes.encodeString(charset, text);
    }
    setBody(transaction, index, bytes);
    return true;
  }
}
