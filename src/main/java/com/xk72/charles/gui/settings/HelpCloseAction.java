/*
 * Swing action that disposes the dialog it was given when it fires; it also keeps a reference to
 * the owning help listener.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

class HelpCloseAction extends AbstractAction {
  final JDialog dialog;
  final ShowHelpListener owner;

  HelpCloseAction(ShowHelpListener owner, JDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.dispose();
  }
}
