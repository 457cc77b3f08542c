/*
 * Declares what a settings form container offers: panel and menu lookup by id, applying settings
 * through an ActionSwitcher, refreshing, and shared action key strings.
 */
package com.xk72.charles.gui.lib;

public interface SettingsFormHost {

  public static final String saveKey = "save";
  public static final String closeKey = "close";
  public static final String saveAsKey = "saveas";

  public DelegatingAction findPanel(String id);

  public SwitchingMenu findMenu(String menuId);

  public boolean applySettings(ActionSwitcher targetMenuActionSwitcher);

  public void refresh();

}
