/*
 * Groups the three recording settings pages, each built when this object is constructed and given
 * this object as its owner.
 */
package com.xk72.charles.gui.settings;

public final class RecordingSettingsPanel {
    private RecordingSettingsPanel$LimitsPanel limitsPanel = new RecordingSettingsPanel$LimitsPanel(this);
    private RecordingSettingsPanel$ExcludePanel excludePanel = new RecordingSettingsPanel$ExcludePanel(this);
    private RecordingSettingsPanel$IncludePanel includePanel = new RecordingSettingsPanel$IncludePanel(this);

    public final SettingsPanel[] getPanels() {
        // Each call returns a new array holding the same panel instances, in limits, include,
        // exclude order.
        return new SettingsPanel[]{limitsPanel, includePanel, excludePanel};
    }
}
