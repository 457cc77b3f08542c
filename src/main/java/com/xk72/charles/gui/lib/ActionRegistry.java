/*
 * Holds one delegating action per shared menu command, each under a string id, plus a View
 * switching menu under "view". switchTo records the selected switcher and empties every action's
 * delegate and every switching menu. It then lets the switcher install its own delegates and menu
 * items, and finally enables each menu only if it ended up with items. refresh repeats this for
 * the current switcher, and applySettings tells a switcher whether it is the current one.
 */
package com.xk72.charles.gui.lib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The main window's action switchboard: the shared menu actions and the View menu, pointed by the
 * selected window (an ActionSwitcher) at its own actions.
 */
public class ActionRegistry implements SettingsFormHost {
    public final DelegatingAction clearAction = new DelegatingAction("Clear Session", "Clear the current session");
    public final DelegatingAction closeAction = new DelegatingAction("Close", "Close the current window");
    public final DelegatingAction saveAction = new DelegatingAction("Save", "Save the current window");
    public final DelegatingAction saveAsAction = new DelegatingAction("Save As...", "Save the current window to a new file");
    public final DelegatingAction exportAction = new DelegatingAction("Export...", "Export the current session");
    public final DelegatingAction findAction = new DelegatingAction("Find...", "Find in the current session");
    public final DelegatingAction repeatAction = new DelegatingAction("Repeat", "Repeat the selected request");
    public final DelegatingAction advancedRepeatAction = new DelegatingAction("Advanced Repeat...", "Repeat the selected request a number of times");
    public final DelegatingAction editAction = new DelegatingAction("Edit", "Edit the selected request");
    public final DelegatingAction validatorAction = new DelegatingAction("Validate", "Validate the selected responses");

    /**
     * Id to DelegatingAction, filled once in the constructor; findPanel looks ids up here, so an
     * id not put there yields null.
     */
    private final Map actions = new HashMap();
    /**
     * Id to SwitchingMenu; only "view" is registered, so findMenu returns null for any other id.
     */
    private final Map menus = new HashMap();
    /**
     * The switcher last passed to switchTo; null while no window's actions are installed.
     */
    private ActionSwitcher current;

    public ActionRegistry() {
        actions.put(saveKey, saveAction);
        actions.put(saveAsKey, saveAsAction);
        actions.put(closeKey, closeAction);
        actions.put("clear", clearAction);
        actions.put("export", exportAction);
        actions.put("find", findAction);
        actions.put("repeatTransactionAction", repeatAction);
        actions.put("advancedRepeatTransactionAction", advancedRepeatAction);
        actions.put("editTransactionAction", editAction);
        actions.put("validateTransactionAction", validatorAction);
        menus.put("view", new SwitchingMenu("View"));
    }

    public DelegatingAction findPanel(String id) {
        return (DelegatingAction) actions.get(id);
    }

    public SwitchingMenu findMenu(String menuId) {
        return (SwitchingMenu) menus.get(menuId);
    }

    /**
     * True when the given switcher is the one the actions currently point at.
     */
    public boolean applySettings(ActionSwitcher targetMenuActionSwitcher) {
        // Compares by identity, so a different switcher object gives false, and null gives false
        // even while current is null.
        return targetMenuActionSwitcher != null && targetMenuActionSwitcher == current;
    }

    /**
     * Rebuilds delegates and menus for the same switcher; with current null this just clears
     * everything and disables the menus.
     */
    public void refresh() {
        switchTo(current);
    }

    /**
     * Clears every delegate and switching menu, then lets the switcher (if any) put in its own.
     */
    public void switchTo(ActionSwitcher switcher) {
        current = switcher;
        // Clearing first means an action the new switcher does not set is left without a delegate
        // instead of still pointing at the previous window.
        for (Iterator it = actions.values().iterator(); it.hasNext();) {
            ((DelegatingAction) it.next()).setDelegate(null);
        }
        for (Iterator it = menus.values().iterator(); it.hasNext();) {
            ((SwitchingMenu) it.next()).removeAll();
        }
        if (switcher != null) {
            switcher.switchActions(this);
        }
        // Runs after the switcher filled the menus: a View menu left with 0 items is disabled, one
        // given 3 items is enabled.
        for (Iterator it = menus.values().iterator(); it.hasNext();) {
            SwitchingMenu menu = (SwitchingMenu) it.next();
            menu.setEnabled(menu.getItemCount() > 0);
        }
    }
}
