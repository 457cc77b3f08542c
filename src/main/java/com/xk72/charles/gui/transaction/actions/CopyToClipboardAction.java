/*
 * Subclasses supply a Transferable, and the shared action puts it on the system clipboard. The
 * body-based subclasses build theirs through bodyTransferable, which picks an image or a text form
 * from the guessed MIME type. The text-component subclass copies the current selection.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
 * Copies something to the system clipboard: a request or response body (text, or an image for
 * image responses) or a text component's selection.
 */
public abstract class CopyToClipboardAction extends AbstractAction {

  protected CopyToClipboardAction(String name) {
    super(name, IconCache.loadIcon("Copy", "menu"));
  }

  protected abstract Transferable getTransferable() throws IOException;

  public void actionPerformed(ActionEvent e) {
    try {
      Transferable transferable = getTransferable();
      // A null transferable, such as an absent body or no selection, leaves the clipboard
      // unchanged.
      if (transferable != null) {
        // A transferable that is also a ClipboardOwner is registered as the owner so it hears when
        // its contents are replaced; any other is set with no owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable instanceof ClipboardOwner ? (ClipboardOwner) transferable : null);
      }
    } catch (IOException ex) {
    }
  }

  static Transferable bodyTransferable(Fields fields, String path, byte[] body) {
    if (body == null) {
      return null;
    }
    // The MIME type is guessed from the message's fields and the request path. Any type starting
    // with "image/", such as "image/png", copies the raw bytes as an image.
    String type = ContentTypes.guessMimeType(fields, path);
    if (type != null && type.startsWith("image/")) {
      return new ImageTransferable(body);
    }
    // Every other body, including one with no guessed type, is copied as text decoded from the
    // bytes using the message's fields.
    return new StringSelection(ContentTypes.decodeText(fields, body));
  }

  public static class Request extends CopyToClipboardAction {
    private Transaction transaction;

    public Request(Transaction transaction) {
      super("Copy Request");
      this.transaction = transaction;
    }

    protected Transferable getTransferable() throws IOException {
      return bodyTransferable(transaction.getRequestHeader(), transaction.getPath(), transaction.getDecodedRequestBody());
    }
  }

  public static class Response extends CopyToClipboardAction {
    private Transaction transaction;

    public Response(Transaction transaction) {
      super("Copy Response");
      this.transaction = transaction;
    }

    protected Transferable getTransferable() throws IOException {
      return bodyTransferable(transaction.getResponseHeader(), transaction.getPath(), transaction.getDecodedResponseBody());
    }
  }

  public static class TextComponent extends CopyToClipboardAction {
    private JTextComponent component;

    public TextComponent(JTextComponent component) {
      super("Copy");
      this.component = component;
      // Enabled only when there is a selection at construction. The state is not refreshed later,
      // so getTransferable still checks for a null selection.
      setEnabled(component.getSelectionStart() != component.getSelectionEnd());
    }

    protected Transferable getTransferable() {
      String text = component.getSelectedText();
      return text != null ? new StringSelection(text) : null;
    }
  }
}
