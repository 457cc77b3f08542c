/*
 * Settings page listing the locations to record. The constructor loads the configuration's
 * record-host patterns, sorts them, and shows them in an editable locations table. preSave accepts
 * everything. save writes the table's rows back as the new record hosts.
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

class RecordingSettingsPanel$IncludePanel extends SettingsPanel {
    private LocationsTableHelper includeTable;

    final RecordingSettingsPanel owner;

    public RecordingSettingsPanel$IncludePanel(RecordingSettingsPanel panel) {
       super(CharlesContext.getInstance().getBundle().getString("settings.recording.include.name"));
       this.owner = panel;

       setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.include.help"));

       final RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();

       setLayout(FormUtils.createWideLayout());

        List locationPatterns = recordingConfiguration.getRecordHosts().getLocationPatterns();
        // Sorted with LocationPatternComparator before the table is built, so rows first appear in
        // that comparator's order.
        Collections.sort(locationPatterns, new LocationPatternComparator());
        includeTable = new LocationsTableHelper(locationPatterns);
        includeTable.setTitle("Include Locations");

       includeTable.setText(ctx.getBundle().getString("settings.recording.include.blurb"));
       add(includeTable.getPanel());
    }

    /**
     * There are no fields here that could be invalid, so this always returns true.
     */
    public boolean preSave() {
        return true;
    }

    public boolean save() {
       RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();
       // The record hosts are rebuilt from every current table row, replacing the previous list
       // entirely.
       recordingConfiguration.setRecordHosts(new LocationPatternConfiguration(includeTable.getModel().getRows()));

       return true;
    }
}
