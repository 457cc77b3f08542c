/*
 * Exposes the main frame's repeat action as a tool named "Repeat" with a keyboard shortcut.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class RepeatTool extends ActionOnlyCharlesTool {

    public RepeatTool() {
        super("Repeat");
    }

    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().repeatAction;
    }

    public KeyStroke getAccelerator() {
        // Combines R with the platform menu key and Shift, giving Command-Shift-R on macOS and
        // Ctrl-Shift-R elsewhere.
        return KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK);
    }

}
