/*
 * Settings panel for the blacklist tool. It shows the tool's location patterns in an editable
 * table tied to the mode control. On save it replaces the configuration's locations with the table
 * rows and calls the tool's update.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

class BlacklistTool$MySettingsPanel extends EnabledToolSettingsPanel {
    private LocationsTableHelper hostsTable;

    final BlacklistTool blacklistTool;

    public BlacklistTool$MySettingsPanel(BlacklistTool tool, String s)
    {
        super(
           s,
           CharlesContext.getInstance().getBundle().getString("tools.Blacklist.blurb"));
        blacklistTool = tool;
        setHelp(ctx.getBundle().getString("tools.Blacklist.help"));
        init();
    }

    protected EnabledToolConfiguration getConfiguration()
    {
        return (BlacklistTool$BlacklistConfiguration)blacklistTool.getConfiguration();
    }

    protected void afterModePanel()
    {
        BlacklistTool$BlacklistConfiguration config = (BlacklistTool$BlacklistConfiguration)getConfiguration();
        // The table is seeded from the current patterns, and edits stay in its model until save
        // copies them out.
        hostsTable = new LocationsTableHelper(config.getLocations().getLocationPatterns());
        hostsTable.setTitle(ctx.getBundle().getString("tools.gen.locations.name"));
        pMode.tether(hostsTable);
        add(hostsTable.getPanel());
    }

    public boolean save()
    {
        BlacklistTool$BlacklistConfiguration config = (BlacklistTool$BlacklistConfiguration)getConfiguration();
        // A new LocationPatternConfiguration is built from the rows instead of the old one being
        // edited, so the whole list is replaced at once.
        config.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
        super.save();
        blacklistTool.update();
        return true;
    }
}
