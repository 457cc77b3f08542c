package com.xk72.charles.gui.lib;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action with a name and a short description (tooltip).
 */
public abstract class CharlesAction extends AbstractAction {
    public CharlesAction(String name, String description) {
        super(name);
        // Buttons and menu items built from this action show the description as their tooltip.
        putValue(Action.SHORT_DESCRIPTION, description);
    }
}
