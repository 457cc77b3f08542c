/*
 * Base settings panel for tools that apply to all hosts or only to listed locations. init copies
 * the configuration's enabled flag, selected-locations flag and location patterns into a mode-2
 * ToolModePanel and a locations table. It lays out help, switches, subclass extras and the table
 * in that order. save writes all three back.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

public abstract class SelectedHostsToolSettingsPanel extends SettingsPanel {
  private LocationsTableHelper hostsTable;
  protected ToolModePanel pMode;
  private String help;

  public SelectedHostsToolSettingsPanel(String title) {
    super(title);
  }

  public SelectedHostsToolSettingsPanel(String title, String help) {
    this(title);
    this.help = help;
  }

  protected final void init() {
    SelectedHostsToolConfiguration configuration = getConfiguration();

    this.pMode = new ToolModePanel(getTitle(), 2);
    this.pMode.setEnabled(configuration.isToolEnabled());
    this.pMode.setSelectedHosts(configuration.isUseSelectedLocations());

    this.hostsTable = new LocationsTableHelper(configuration.getLocations().getLocationPatterns());
    this.hostsTable.setTitle(this.ctx.getBundle().getString("tools.gen.locations.name"));
    // Tethering makes the table editable only while the tool is enabled and "only for selected" is
    // ticked. It also sets that state now from the values loaded above.
    this.pMode.tether(this.hostsTable);

    setLayout(FormUtils.createWideLayout());
    if (this.help != null) {
      add(FormUtils.createWrappedTextArea(this.help));
    }
    add(this.pMode.getComponent());
    // Subclass content goes between the switches and the host table.
    afterModePanel();
    add(this.hostsTable.getPanel());
  }

  public boolean save() {
    SelectedHostsToolConfiguration configuration;
    (configuration = getConfiguration()).setToolEnabled(this.pMode.isEnabled());
    configuration.setUseSelectedLocations(this.pMode.isSelectedHosts());
    // Replaces the stored locations with a fresh configuration built from the table rows, so edits
    // take effect only on save.
    configuration.setLocations(new LocationPatternConfiguration(this.hostsTable.getModel().getRows()));
    return true;
  }

  protected abstract void afterModePanel();

  protected abstract SelectedHostsToolConfiguration getConfiguration();
}
