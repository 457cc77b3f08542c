/*
 * Builds the Edit menu: Cut, Copy, Paste and Select All, then Find, and Preferences only when Mac
 * OS X integration is unavailable, each with a mnemonic and an accelerator on the platform
 * menu-shortcut key. The clipboard items use TransferHandler actions wrapped in
 * EditMenu$PermanentFocusAction when that class can be loaded, and DefaultEditorKit text actions
 * otherwise.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultEditorKit;

public class EditMenu extends JMenu
{
  /**
   * Probes for TransferHandler by loading it reflectively; any Throwable, including a linkage
   * error, counts as absent.
   */
  private static boolean isTransferHandlerAvailable()
  {
    try {
      Class.forName("javax.swing.TransferHandler");
    } catch (Throwable e) {
      return false;
    }
    return true;
  }

  public EditMenu(String title, final CharlesFrame frame)
  {
    super(title);
    Action action;
    // Decided once, so all three clipboard items come from the same family of actions.
    boolean is14 = isTransferHandlerAvailable();
    if (is14) {
      // The name is set on the wrapper, not on the TransferHandler action it wraps.
      action = TransferHandler.getCutAction();
      (action = new EditMenu$PermanentFocusAction(action)).putValue(Action.NAME, "Cut");
    } else {
      action = new DefaultEditorKit.CutAction();
      action.putValue(Action.NAME, "Cut");
    }
    // add(Action) returns the created item, which then gets its mnemonic and accelerator.
    JMenuItem item = add(action);
    item.setMnemonic('u');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    if (is14) {
      action = TransferHandler.getCopyAction();
      (action = new EditMenu$PermanentFocusAction(action)).putValue(Action.NAME, "Copy");
    } else {
      action = new DefaultEditorKit.CopyAction();
      action.putValue(Action.NAME, "Copy");
    }
    item = add(action);
    item.setMnemonic('c');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    if (is14) {
      action = TransferHandler.getPasteAction();
      (action = new EditMenu$PermanentFocusAction(action)).putValue(Action.NAME, "Paste");
    } else {
      action = new DefaultEditorKit.PasteAction();
      action.putValue(Action.NAME, "Paste");
    }
    item = add(action);
    item.setMnemonic('p');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    // Reuses DefaultEditorKit's own select-all action looked up by name, and setText replaces the
    // label taken from that action.
    item = add(findEditorAction(DefaultEditorKit.selectAllAction));
    item.setText("Select All");
    item.setMnemonic('s');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    addSeparator();
    item = add(frame.getActionSwitchboard().findAction);
    item.setMnemonic('f');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    // On Mac OS X, Preferences is left out of this menu.
    if (!MacOSXIntegrationFactory.isMacOSXAvailable()) {
      addSeparator();
      item = add(frame.preferencesAction);
      item.setMnemonic('p');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }
  }

  /**
   * Scans a new DefaultEditorKit's actions for one whose NAME equals the given string and returns
   * null if none matches.
   */
  private static Action findEditorAction(String actionName)
  {
    DefaultEditorKit kit = new DefaultEditorKit();
    Action[] actions = kit.getActions();
    for (int i = 0; i < actions.length; i++) {
      if (actions[i].getValue(Action.NAME).equals(actionName)) {
        return actions[i];
      }
    }
    return null;
  }
}
