/*
 * Shows and edits the free-text notes of one transaction in a scrollable text area. showNodes
 * binds the transaction and loads its notes, edits flow back through NotesDocumentListener, and
 * clear unbinds the transaction before emptying the text.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public final class NotesPanel implements ModelNodeView {

  JTextArea notesArea = new JTextArea();
  private JComponent scrollPane;
  Transaction transaction;

  public NotesPanel() {
    super();
    notesArea.getDocument().addDocumentListener(new NotesDocumentListener(this));
    notesArea.setBorder(new EmptyBorder(5, 5, 5, 5));
    TextAreaUtils.configureTextArea(notesArea);
    scrollPane = new JScrollPane(notesArea);
    scrollPane.putClientProperty("myClientProperty", this);
  }

  @Override
  public final Component getView() {
    return scrollPane;
  }

  @Override
  public final void showNodes(final ModelNode[] nodes) {
    // Only nodes[0] is used, and it must be a Transaction or the cast throws ClassCastException.
    // The field is set before setText, so the document events from loading land on the new
    // transaction.
    transaction = (Transaction) nodes[0];
    notesArea.setText(transaction.getNotes());
  }

  @Override
  public final void clear() {
    // Unbound first, so that the emptied text below is not saved into the old transaction's notes.
    transaction = null;
    notesArea.setText("");
  }

  @Override
  public final String getTitle() {
    return "Notes";
  }

  @Override
  public final boolean canClose() {
    return true;
  }
}
