/*
 * Prompts with a file chooser for where to save, suggesting the transaction's file name, and
 * writes the body returned by the Request or Response subclass. The write step is also public as
 * save, so it can run without the dialog.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Saves the decoded request or response body of a transaction to a file the user picks.
 */
public abstract class SaveBodyAction extends AbstractAction {
  protected Transaction transaction;

  protected SaveBodyAction(String name, Transaction transaction) {
    super(name, IconCache.loadIcon("Save", "menu"));
    this.transaction = transaction;
  }

  protected abstract byte[] getBody() throws IOException;

  public void actionPerformed(ActionEvent e) {
    JFileChooser chooser = FileChooserFactory.getFileChooser();
    String name = transaction.getFileName();
    if (name != null) {
      // The query is cut from the suggested name, so "a.png?x=1" proposes "a.png"; a null name
      // sets no suggestion.
      int q = name.indexOf('?');
      chooser.setSelectedFile(new File(q != -1 ? name.substring(0, q) : name));
    }
    // The dialog is parented to the component that fired the event when there is one; otherwise it
    // has no parent.
    if (chooser.showSaveDialog(e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null) == JFileChooser.APPROVE_OPTION) {
      // A failed write is reported through the context's error message instead of being thrown.
      try {
        save(chooser.getSelectedFile());
      } catch (IOException ex) {
        CharlesContext.getInstance().error("Failed to save: " + ex.getMessage());
      }
    }
  }

  /**
   * Writes the body to the file; an absent body gives an empty file.
   */
  public void save(File file) throws IOException {
    byte[] body = getBody();
    // The file is opened only after the body is read, so a failure in getBody leaves the file
    // untouched; close runs even when the write fails.
    FileOutputStream out = new FileOutputStream(file);
    try {
      if (body != null) {
        out.write(body);
      }
    } finally {
      out.close();
    }
  }

  public static class Request extends SaveBodyAction {
    public Request(Transaction transaction) {
      super("Save Request...", transaction);
    }

    protected byte[] getBody() throws IOException {
      return transaction.getDecodedRequestBody();
    }
  }

  public static class Response extends SaveBodyAction {
    public Response(Transaction transaction) {
      super("Save Response...", transaction);
    }

    protected byte[] getBody() throws IOException {
      return transaction.getDecodedResponseBody();
    }
  }
}
