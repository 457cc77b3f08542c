/*
 * Menu action for one child window: invoking it selects the window, and as a property listener on
 * that window it copies each new title into the action's name, which relabels the menu item.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.ChildWindow;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Selects its window when invoked and follows the window's title.
 */
class WindowItemAction extends AbstractAction implements PropertyChangeListener
{
  private final AbstractWindowMenu menu;
  private ChildWindow frame;

  public WindowItemAction(AbstractWindowMenu menu, ChildWindow frame)
  {
    this.menu = menu;
    this.frame = frame;
    frame.addPropertyChangeListener(this);
    putValue(Action.NAME, frame.getTitle());
  }

  public void actionPerformed(ActionEvent e)
  {
    try {
      frame.setSelected(true);
    } catch (PropertyVetoException e1) {
      return;
    }
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equals("title")) {
      putValue(Action.NAME, evt.getNewValue());
    }
  }
}
