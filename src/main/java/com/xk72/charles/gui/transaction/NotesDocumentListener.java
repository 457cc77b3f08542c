/*
 * Writes the notes text area back into the shown transaction on every document change, so the
 * transaction's notes follow what is typed; nothing is saved while no transaction is shown.
 */
package com.xk72.charles.gui.transaction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NotesDocumentListener implements DocumentListener {
  private NotesPanel notesPanel;

  NotesDocumentListener(final NotesPanel notesPanel) {
    super();
    this.notesPanel = notesPanel;
  }

  @Override
  public final void changedUpdate(final DocumentEvent p0) {
    saveNotes();
  }

  @Override
  public final void insertUpdate(final DocumentEvent p0) {
    saveNotes();
  }

  @Override
  public final void removeUpdate(final DocumentEvent p0) {
    saveNotes();
  }

  private void saveNotes() {
    // The transaction is null after NotesPanel.clear, so the text reset there is not written
    // anywhere.
    if (notesPanel.transaction != null) {
      notesPanel.transaction.setNotes(notesPanel.notesArea.getText());
    }
  }
}
