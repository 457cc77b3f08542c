/*
 * Shows a transaction message body as plain, read-only text in a text area, with an optional
 * line-number margin. computeResult decodes the body bytes with the charset taken from the
 * headers, applies the user's line-wrap setting, and hands back the area. The same text area is
 * reused for every message, so each computeResult call replaces the previous text. Search hits are
 * selected later through SelectMatchTask, which reads the package-private textArea field.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.bounce.text.LineNumberMargin;

public final class TextBodyViewer extends AsyncTransactionViewer {
  /**
   * Package-private so SelectMatchTask can focus it and select text in it.
   */
  JTextArea textArea;
  private LineNumberMargin lineNumbers;

  public TextBodyViewer() {
    textArea = new ScrollControlledTextArea();
    textArea.setEditable(false);
    TextAreaUtils.configureTextArea(textArea);
    // The margin is built once and attached to every result only when line numbers are switched
    // on.
    lineNumbers = new LineNumberMargin(textArea);
  }

  public final String getTitle() {
    return "Text";
  }

  /**
   * Any message that has a body stream is viewable, so this viewer accepts any content type.
   */
  public final boolean canView(Transaction transaction, int message) {
    Object verbatimIn = getBodyStream(transaction, message);

    if (verbatimIn != null) {
      return true;
    }

    return false;
  }

  /**
   * Returns null when the message has no body bytes, and no text is shown.
   */
  public final ViewerResult computeResult(Transaction transaction, int message) {
    Fields headers = getHeaders(transaction, message);
    byte[] data = getBodyBytes(transaction, message);
    if (data != null) {
      String text = ContentTypes.decodeText(headers, data);

      UserInterfaceConfiguration conf = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
      // Read on every call, so a changed wrap preference takes effect the next time a message is
      // shown.
      textArea.setLineWrap(conf.isLineWrap());

      textArea.setText(text);

      return new ViewerResult(textArea, conf.isShowLineNumbers() ? lineNumbers : null);
    }

    return null;
  }

  /**
   * Only hits of kind 2 or 8 get a result of 0; every other kind gets null.
   */
  public final Integer search(SearchHit searchResult) {
    if (searchResult.getKind() == 2 || searchResult.getKind() == 8) {
      return new Integer(0);
    } else {
      return null;
    }
  }

  public final void selectMatch(SearchHit match) {
    // Deferred with invokeLater so the focus and selection happen on the event thread once the
    // area is in place.
    SwingUtilities.invokeLater(new SelectMatchTask(this, match));
  }

  public final void addScrollListener(MouseListener listener) {
    textArea.addMouseListener(listener);
  }

  public final int getPriority() {
    // Fixed ordering value of 90 for this viewer.
    return 90;
  }
}
