package com.xk72.charles.gui.menus;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Runs a TransferHandler action on the permanent focus owner, which a click in the menu bar does
 * not change, rather than on the menu item.
 */
class EditMenu$PermanentFocusAction extends AbstractAction
{
  private Action action;

  EditMenu$PermanentFocusAction(Action action)
  {
    this.action = action;
  }

  public void actionPerformed(ActionEvent e)
  {
    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    if (focusOwner != null) {
      action.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.NAME)));
    }
  }
}
