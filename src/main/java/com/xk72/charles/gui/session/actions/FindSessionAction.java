package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.find.FindDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the Find dialog; one dialog is kept so it remembers the last search.
 */
public class FindSessionAction extends AbstractAction {
  private static FindDialog dialog;

  public FindSessionAction() {
    super("Find...");
  }

  public void actionPerformed(ActionEvent e) {
    if (dialog == null) {
      dialog = new FindDialog(CharlesFrame.getInstance());
    }
    dialog.setVisible(true);
  }
}
