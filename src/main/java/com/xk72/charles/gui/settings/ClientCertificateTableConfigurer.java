/*
 * Lays out the client certificate table by passing column indexes 1 and 2 and the value 5 to
 * TableLayoutUtils.fitColumns.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

final class ClientCertificateTableConfigurer implements TableLayout {
    private ClientSSLCertificatesSettingsPanel clientSSLCertificatesSettingsPanel;

    ClientCertificateTableConfigurer(ClientSSLCertificatesSettingsPanel clientSSLCertificatesSettingsPanel) {
    }

    public final void configure(JTable table) {
        // The array and the trailing 5 are handed over unchanged, and fitColumns decides what they
        // do.
        TableLayoutUtils.fitColumns(table, new int[]{1, 2}, 5);

    }
}
