/*
 * Shows a transaction body as editable text and writes the edited text back as the body.
 * computeResult decodes the body bytes using the headers, loads the result into the one shared
 * text area, and remembers the transaction and index. save later uses those remembered values to
 * re-encode the text with a charset detected from the current headers and body. Until
 * computeResult has run, save has no transaction to write to and just returns true.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;

import org.bounce.text.LineNumberMargin;

/**
 * Text body editor
 */
public final class TextBodyEditor extends AsyncTransactionViewer
{
  private JTextArea textArea = new ScrollControlledTextArea();
  private LineNumberMargin lineNumberMargin;
  private Transaction transaction;
  private int index;

  public TextBodyEditor()
  {
    textArea.setEditable(true);
    TextAreaUtils.configureTextArea(textArea);
    // The margin is built once and tied to the text area; each computeResult decides whether to
    // hand it out.
    lineNumberMargin = new LineNumberMargin(textArea);
  }

  public final String getTitle()
  {
    return "Text";
  }

  public final boolean isApplicable(final Transaction transaction, final int index)
  {
    return true;
  }

  public final ViewerResult computeResult(final Transaction transaction, final int index)
  {
    this.transaction = transaction;
    this.index = index;

    // Starts empty so that a missing body still replaces whatever text the previous transaction
    // left in the shared area.
    String text = "";

    final Fields headers = getHeaders(transaction, index);
    final byte[] body;
    if ((body = getBodyBytes(transaction, index)) != null)
    {
      text = ContentTypes.decodeText(headers, body);
    }

    final UserInterfaceConfiguration conf = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    textArea.setLineWrap(conf.isLineWrap());
    textArea.setText(text);
    // Line numbers follow the configuration each time a result is computed; passing null leaves
    // the margin out.
    return new ViewerResult(textArea,  (conf.isShowLineNumbers() ? lineNumberMargin : null));
  }

  public final void addScrollListener(final MouseListener ml)
  {
    textArea.addMouseListener(ml);
  }

  public final int getPosition()
  {
    return 0;
  }

  public final boolean save()
  {
    if (!super.save())
    {
      return false;
    }

    // save to the transaction
    if (transaction == null)
    {
      return true;
    }

    final String text = textArea.getText();

    final byte[] bytes;
    // An emptied text area clears the body by passing null rather than a zero-length array.
    if (text.length() > 0)
    {
      final Fields headers = getHeaders(transaction, index);
      final byte[] body = getBodyBytes(transaction, index);
      // The charset is detected from the body as it is before it is overwritten; if either the
      // headers or the body is missing, encodeString gets a null charset.
      final String charset = headers != null && body != null ? ContentTypes.detectCharset(headers, body) : null;
      bytes = ContentTypes.encodeString(charset, text);
    }
    else
    {
      bytes = null;
    }
    setBody(transaction, index, bytes);

    return true;
  }
}
