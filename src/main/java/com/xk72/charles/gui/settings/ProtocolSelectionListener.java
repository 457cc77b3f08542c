/*
 * When the selection in the external proxy protocols table settles on a row, shows that row's
 * configuration and then refreshes the form.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ProtocolSelectionListener implements ListSelectionListener {
    private ExternalProxySettingsPanel externalProxySettingsPanel;

    ProtocolSelectionListener(ExternalProxySettingsPanel externalProxySettingsPanel) {
        this.externalProxySettingsPanel = externalProxySettingsPanel;
    }

    public final void valueChanged(ListSelectionEvent e) {
        // Events are skipped while the selection is still adjusting, so intermediate rows during a
        // drag are not loaded.
        if (!e.getValueIsAdjusting()) {
            int i = externalProxySettingsPanel.protocolsTable.getSelectedRow();
            // A value of -1 means no row is selected, and in that case nothing is shown or
            // updated.
            if (i != -1) {
                externalProxySettingsPanel.showConfiguration(i);
                externalProxySettingsPanel.updateForm();
            }
        }

    }
}
