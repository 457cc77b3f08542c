/*
 * Renders tree cells as CharlesTreeCellRenderer does, but clears the icon on DiffHole placeholder
 * rows so padding rows in a diff tree show no node icon.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;

import java.awt.Component;

import javax.swing.JTree;

public class DiffCharlesTreeCellRenderer extends CharlesTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof DiffHole) {
            setIcon(null);
        }
        return this;
    }
}
