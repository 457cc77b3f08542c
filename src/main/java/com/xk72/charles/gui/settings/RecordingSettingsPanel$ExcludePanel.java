/*
 * Settings page listing the locations excluded from recording. The constructor loads the
 * configuration's ignore-host patterns, sorts them, and shows them in an editable locations table.
 * preSave never rejects input. save replaces the ignore hosts with the table's current rows.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.net.LocationPatternComparator;

import java.util.Collections;
import java.util.List;

class RecordingSettingsPanel$ExcludePanel extends SettingsPanel {
    private LocationsTableHelper excludeTable;

    final RecordingSettingsPanel owner;

    public RecordingSettingsPanel$ExcludePanel(RecordingSettingsPanel panel) {
       super(CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.name"));
       this.owner = panel;

       setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.help"));

       final RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();

       setLayout(FormUtils.createWideLayout());

       List locationPatterns = recordingConfiguration.getIgnoreHosts().getLocationPatterns();
       // Sorted with LocationPatternComparator before the table is built, so rows first appear in
       // that comparator's order.
       Collections.sort(locationPatterns, new LocationPatternComparator());
       excludeTable = new LocationsTableHelper(locationPatterns);
       excludeTable.setTitle("Exclude Locations");

       excludeTable.setText(ctx.getBundle().getString("settings.recording.exclude.blurb"));
       add(excludeTable.getPanel());
    }

    /**
     * Nothing on this page needs checking, so saving always proceeds.
     */
    public boolean preSave() {
        return true;
    }

    public boolean save() {
       RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();
       // The whole ignore list is replaced, so rows deleted in the table are gone from the
       // configuration after saving.
       recordingConfiguration.setIgnoreHosts(new LocationPatternConfiguration(excludeTable.getModel().getRows()));
       return true;
    }
}
