/*
 * Editor tab for HTML bodies. computeResult remembers the transaction and flags and decodes the
 * body with the charset from the headers. It shows the text in an editor pane set up as an XML
 * editor, adding a line-number margin when the user interface configuration enables line numbers.
 * save re-encodes the edited text and stores it as the body of the remembered transaction.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JEditorPane;

public final class HtmlEditor extends AsyncTransactionViewer
{
  private JEditorPane editorPane;
  /**
   * Created once for the pane and reused. It goes into the result only when line numbers are
   * enabled.
   */
  private org.bounce.text.LineNumberMargin lineNumberMargin;
  private Transaction transaction;
  private int flags;

  public HtmlEditor()
  {
    this.editorPane = new JEditorPane();
    this.editorPane.setEditable(true);
    TextAreaUtils.configureXmlEditor(this.editorPane);
    this.lineNumberMargin = new org.bounce.text.LineNumberMargin(this.editorPane);
  }

  public String getTitle()
  {
    return "HTML";
  }

  public boolean isApplicable(Transaction transaction, int flags)
  {
    Fields fields;
    if ((fields = getHeaders(transaction, flags)) != null)
    {
      String mime;
      // Applies only when the MIME type guessed from the headers and request path equals
      // "text/html" and the transaction has a body.
      if ((mime = ContentTypes.guessMimeType(fields, transaction.getPath())) != null && mime.equals("text/html") && hasBody(transaction, flags))
        return true;
    }
    return false;
  }

  public ViewerResult computeResult(Transaction transaction, int flags)
  {
    this.transaction = transaction;
    this.flags = flags;
    Fields fields = getHeaders(transaction, flags);
    String bodyText;
    byte[] bodyBytes;
    if ((bodyBytes = getBodyBytes(transaction, flags)) != null)
      bodyText = ContentTypes.decodeText(fields, bodyBytes);
    else
      bodyText = "";
    UserInterfaceConfiguration uiConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    // Line wrap is synced before the text is loaded. Both selection ends are then set to 0, so the
    // caret starts at the top.
    TextAreaUtils.syncLineWrap(editorPane);
    editorPane.setText(bodyText);
    editorPane.setSelectionStart(0);
    editorPane.setSelectionEnd(0);
    editorPane.invalidate();

    return new ViewerResult(editorPane, uiConfiguration.isShowLineNumbers() ? lineNumberMargin : null);
  }

  public void addScrollListener(MouseListener listener)
  {
    editorPane.addMouseListener(listener);
  }

  public boolean save()
  {
    if (!super.save())
      return false;

    if (transaction != null)
    {
      // Stays null when the pane is empty, so clearing all the text passes a null body to setBody.
      byte[] encodedBytes = null;
      String string;
      if ((string = editorPane.getText()).length() > 0)
      {
        Fields fields = getHeaders(transaction, flags);
        byte[] body = getBodyBytes(transaction, flags);
        // The charset is detected from the current headers and the body before the body is
        // replaced, so the edited text is encoded the way the old body was. With no headers or no
        // old body, null is passed to encodeString.
        String charSet;
        if (fields != null && body != null)
          charSet = ContentTypes.detectCharset(fields, body);
        else
          charSet = null;
        encodedBytes = ContentTypes.encodeString(charSet, string);
      }
      setBody(transaction, flags, encodedBytes);
    }
    return true;
  }
}
