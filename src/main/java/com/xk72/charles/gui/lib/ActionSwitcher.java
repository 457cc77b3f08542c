/*
 * Single callback through which a component hands its own actions to a SettingsFormHost.
 */
package com.xk72.charles.gui.lib;

public interface ActionSwitcher {
    void switchActions(SettingsFormHost registry);
}
