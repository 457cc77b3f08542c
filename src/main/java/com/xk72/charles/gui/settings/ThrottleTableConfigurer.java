/*
 * Lays out the throttle settings table by passing column indexes 1 and 2 and the value 5 to
 * TableLayoutUtils.fitColumns, the same arguments the client certificate table uses.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

final class ThrottleTableConfigurer implements TableLayout {
    private ThrottleSettingsPanel throttleSettingsPanel;

    ThrottleTableConfigurer(ThrottleSettingsPanel throttleSettingsPanel) {
    }

    public final void configure(JTable table) {
        TableLayoutUtils.fitColumns(table, new int[]{1, 2}, 5);
    }
}
