/*
 * Enables the maximum-transactions field and its label only while the limit checkbox is ticked. On
 * each item event it reads the checkbox again instead of using the event's own state.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingLimitsListener implements ItemListener {
    private RecordingSettingsPanel recordingSettingsPanel;
    private RecordingSettingsPanel$LimitsPanel limitsPanel;

    RecordingLimitsListener(RecordingSettingsPanel$LimitsPanel limitsPanel, RecordingSettingsPanel recordingSettingsPanel) {
        this.limitsPanel = limitsPanel;
    }

    public final void itemStateChanged(ItemEvent e) {
        limitsPanel.fMaxTransactions.setEnabled(limitsPanel.cbLimit.isSelected());
        limitsPanel.lMaxTransactions.setEnabled(limitsPanel.cbLimit.isSelected());

    }
}
