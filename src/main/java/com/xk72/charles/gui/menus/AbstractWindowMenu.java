/*
 * Keeps a menu in step with a container's child windows: add events create one item per
 * ChildWindow that is not a ToolFrame, and remove events take that item out again.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.frames.ToolFrame;
import com.xk72.charles.gui.lib.ChildWindow;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu with one item per open child window, kept in sync as windows are added and removed.
 */

public abstract class AbstractWindowMenu extends JMenu implements ContainerListener
{
  /**
   * Maps each window to its item, so a repeated add event for the same window is ignored instead
   * of listing it twice.
   */
  private HashMap menuItems = new HashMap();

  public AbstractWindowMenu(String s)
  {
    super(s);
  }

  public synchronized void componentAdded(ContainerEvent e)
  {
    if (e.getChild() instanceof ChildWindow) {
      ChildWindow frame = (ChildWindow)e.getChild();
      if (!(frame instanceof ToolFrame)) {
        JMenuItem item = (JMenuItem)menuItems.get(frame);
        if (item == null) {
          item = new JMenuItem(new WindowItemAction(this, frame));
          menuItems.put(frame, item);
          // Inserting at index 0 puts the newest window first.
          add(item, 0);
        }
      }
    }
  }

  public synchronized void componentRemoved(ContainerEvent e)
  {
    if (e.getChild() instanceof ChildWindow) {
      ChildWindow frame = (ChildWindow)e.getChild();
      JMenuItem item;
      if ((item = (JMenuItem)menuItems.get(frame)) != null) {
        // ToolFrames never get an entry, so their removal finds nothing here.
        remove(item);
        menuItems.remove(frame);
      }
    }
  }
}
