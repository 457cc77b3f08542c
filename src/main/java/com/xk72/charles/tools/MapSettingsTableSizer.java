/*
 * Fits the mapping table's columns at indexes 1 and 2 through TableLayoutUtils, passing a width
 * value of 5; the constructor ignores its panel argument.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.TableLayoutUtils;

import javax.swing.JTable;

/**
 * Sizes the columns of the mappings table.
 */
final class MapSettingsTableSizer {
    private MapLocalTool$MySettingsPanel p;

    MapSettingsTableSizer(MapLocalTool$MySettingsPanel p) {
    }

    public void sizeColumns(JTable table) {
        int width = 5;
        int[] colOffsets = new int[]{1, 2};
        TableLayoutUtils.fitColumns(table, colOffsets, width);
    }
}
