/*
 * Tree-table for a diff view that tints each row by the status a DiffTreeModel reports for its
 * node, reusing the colours defined by DiffLineCellRenderer. prepareRenderer decorates whatever
 * component the superclass renderer returns, so every column of a row shares the tint.
 * prepareStyle runs from the constructor to adjust the tree column's painting under the Quaqua
 * look and feel.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;

import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class DiffJTreeTable extends JTreeTable {

    public DiffJTreeTable(TreeTableModel2 model) {
        super(model);
        prepareStyle();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Needs the model to be a DiffTreeModel; the cast below throws ClassCastException for any
        // other TreeTableModel2.
        Component result = super.prepareRenderer(renderer, row, column);

        // When printing, rows always get the unselected colour.
        boolean selected = !isPaintingForPrint() && isRowSelected(row);

        Object node = nodeForRow(row);
        switch (((DiffTreeModel) getTreeTableModel()).getStatus(node)) {
            case 1: // inserted
                if (selected) result.setBackground(DiffLineCellRenderer.addedSelectedColor);
                else result.setBackground(DiffLineCellRenderer.addedColor);
                break;

            case 2: // deleted
                if (selected) result.setBackground(DiffLineCellRenderer.removedSelectedColor);
                else result.setBackground(DiffLineCellRenderer.removedColor);
                break;

            case 3: // changed
                if (selected) result.setBackground(DiffLineCellRenderer.changedSelectedColor);
                else result.setBackground(DiffLineCellRenderer.changedColor);
                break;

            // A collapsed ancestor gets a lighter changed colour so it still signals the changes
            // hidden inside it; once expanded it looks like a plain row.
            case 99: // ancestor of a change
                if (!tree.isExpanded(row)) result.setBackground(DiffLineCellRenderer.changedColor.brighter());
                else
                    if (selected) result.setBackground(UIManager.getColor("Table.selectionBackground"));
                    else result.setBackground(UIManager.getColor("Table.background"));
                break;

            default:
                if (selected) result.setBackground(UIManager.getColor("Table.selectionBackground"));
                else result.setBackground(UIManager.getColor("Table.background"));
        }

        return result;
    }

    /**
     * Clears the Quaqua tree style and, under Quaqua only, makes the tree non-opaque so it does
     * not paint its own background across the row tint.
     */
    public void prepareStyle() {
        getTree().putClientProperty("Quaqua.Tree.style", null);
        if (UIManager.getLookAndFeel().getClass().getName().equals("ch.randelshofer.quaqua.QuaquaLookAndFeel")) {
            getTree().setOpaque(false);
        }
    }
}
