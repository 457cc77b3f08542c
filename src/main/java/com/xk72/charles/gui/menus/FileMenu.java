/*
 * Builds the File menu from actions owned elsewhere: new session and quit come from the main
 * frame, open and import from the shared file manager, and clear, close, save, save as and export
 * from the frame's action switchboard. Separators group the items, and most of them get a mnemonic
 * plus an accelerator on the platform menu-shortcut key.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class FileMenu extends JMenu
{
  public FileMenu(String title, final CharlesFrame mainFrame)
  {
    super(title);
    JMenuItem item = add(mainFrame.newSessionAction);
    item.setMnemonic('n');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    // Open comes from the file manager in CharlesContext rather than from the frame.
    item = add(CharlesContext.getInstance().getFileManager().openAction);
    item.setMnemonic('o');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    addSeparator();

    item = add(mainFrame.getActionSwitchboard().clearAction);
    item.setMnemonic('c');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    item = add(mainFrame.getActionSwitchboard().closeAction);
    item.setMnemonic('l');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    addSeparator();

    item = add(mainFrame.getActionSwitchboard().saveAction);
    item.setMnemonic('s');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    item = add(mainFrame.getActionSwitchboard().saveAsAction);
    item.setMnemonic('a');
    // Save As uses the same S key as Save and adds Shift to tell the two apart.
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));

    addSeparator();

    // Import and Export get mnemonics only and no accelerator.
    item = add(CharlesContext.getInstance().getFileManager().importAction);
    item.setMnemonic('i');

    item = add(mainFrame.getActionSwitchboard().exportAction);
    item.setMnemonic('x');

    // Quit is left out when Mac OS X integration is available.
    if (!MacOSXIntegrationFactory.isMacOSXAvailable()) {
      addSeparator();
      item = add(mainFrame.quitAction);
      item.setMnemonic('q');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }
  }
}
