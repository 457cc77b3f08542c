/*
 * Shows a message body as editable XML text and can write the edited text back into the
 * transaction. computeResult records which transaction and message it displayed, decodes the body
 * into the editor and puts the caret at the start. save uses that record to re-encode the editor
 * text with the body's detected charset. computeResult must therefore run before save; if it has
 * not, save writes nothing.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.gui.transaction.viewers.xml.XMLViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JEditorPane;

import org.bounce.text.LineNumberMargin;

public final class XmlBodyViewer extends XMLViewerBase {
  private JEditorPane editor = new JEditorPane();
  private LineNumberMargin lineNumbers;
  /**
   * Set by computeResult and read by save; null until a message has been shown.
   */
  private Transaction transaction;
  /**
   * Message index that goes with transaction, passed back to getHeaders, getBodyBytes and setBody
   * in save.
   */
  private int index;

  public XmlBodyViewer() {
    editor.setEditable(true);
    TextAreaUtils.configureXmlEditor(editor);
    lineNumbers = new LineNumberMargin(editor);
  }

  public final String getTitle() {
    return "XML Text";
  }

  public final ViewerResult computeResult(Transaction transaction, int message) {
    this.transaction = transaction;
    this.index = message;

    Fields headers = getHeaders(transaction, message);
    byte[] data = getBodyBytes(transaction, message);
    // With no body bytes, the editor is cleared to an empty string and a result is still returned.
    String text = "";

    if (data != null) {
      text = ContentTypes.decodeText(headers, data);
    }

    // Only used to decide whether the line-number margin goes into the result.
    UserInterfaceConfiguration conf = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    TextAreaUtils.syncLineWrap(editor);
    editor.setText(text);
    // Collapsing the selection to 0 keeps the view at the top of the new text.
    editor.setSelectionStart(0);
    editor.setSelectionEnd(0);
    editor.invalidate();

    return new ViewerResult(editor, conf.isShowLineNumbers() ? lineNumbers : null);
  }

  public final void addScrollListener(MouseListener listener) {
    editor.addMouseListener(listener);
  }

  /**
   * Returns false only when the superclass save refuses; otherwise the body is replaced and true
   * is returned.
   */
  public final boolean save() {
    if (!super.save()) {
      return false;
    }

    if (transaction != null) {
      byte[] bytes = null;
      String text = editor.getText();
      // Empty editor text leaves bytes null, so setBody receives null instead of an empty array.
      if (text.length() > 0) {
        Fields headers = getHeaders(transaction, index);
        byte[] data = getBodyBytes(transaction, index);
        String charset = null;
        if (headers != null && data != null) {
          // The charset comes from the stored headers and body; when either is null, charset stays
          // null and encodeString receives null.
          charset = ContentTypes.detectCharset(headers, data);
        }
        bytes = ContentTypes.encodeString(charset, text);
      }
      setBody(transaction, index, bytes);
    }

    return true;
  }
}
