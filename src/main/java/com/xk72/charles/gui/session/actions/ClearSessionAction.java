/*
 * Base Swing action for clearing a whole session, with an optional confirmation step. When the
 * user configuration asks for a prompt, it shows a Clear/Cancel dialog that names the session
 * through getTitle(). The subclass's clear() runs only after the user confirms, or straight away
 * when prompting is turned off.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class ClearSessionAction extends AbstractAction {
  public ClearSessionAction() {
    super("Clear Session");
  }

  /**
   * Subclasses define what clearing means; it is called at most once per action event.
   */
  protected abstract void clear();

  protected abstract String getTitle();

  public void actionPerformed(ActionEvent actionEvent) {
    boolean confirmed = true;

    if (CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isPromptToClearSession()) {
      Object[] options = new Object[]{"Clear", "Cancel"};
      int choice = ExtendedJOptionPane.showOptionDialog(ProxyManager.getFocusedFrame(), new StringBuffer().append("Are you sure that you want to CLEAR all of the transactions from \"").append(getTitle()).append("\"?").toString(), "Clear Session", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
      // Only index 0 ("Clear") confirms; "Cancel" or a closed dialog returns another value, so
      // nothing is cleared.
      confirmed = (choice == 0);
    }

    if (confirmed) {
      clear();
    }

  }
}
