package com.xk72.charles.gui.lib;

import javax.swing.JMenu;

/**
 * Menu whose items are put in by the selected window, through the action switchboard.
 */
public class SwitchingMenu extends JMenu {
    /**
     * ActionRegistry.switchTo empties this menu and lets the selected window refill it.
     */
    public SwitchingMenu(String name) {
        super(name);
    }
}
