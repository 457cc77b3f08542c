/*
 * Builds a side-by-side line diff from two JLists inside a horizontal split pane, each backed by
 * its own DefaultListModel. buildDiffRows walks a list of change records in order and turns them
 * into DiffEntry rows: unchanged stretches, runs found on one side only, and paired changed runs.
 * It then appends every row to both models, so row n on the left and row n on the right always
 * come from the same entry. clear() empties both models, and getComponent() exposes the split pane
 * for embedding.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.SearchFilter;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

public final class DiffPanel {

    private JList leftList = new JList();
    private JList rightList = new JList();

    private DefaultListModel leftModel;
    private DefaultListModel rightModel;

    private JSplitPane splitPane;

    public DiffPanel() {
        // Single-interval mode lets a user select one contiguous block of rows per side.
        leftList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        rightList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        leftList.setCellRenderer(new DiffLineCellRenderer(true));
        rightList.setCellRenderer(new DiffLineCellRenderer(false));

        leftModel = new DefaultListModel();
        rightModel = new DefaultListModel();
        leftList.setModel(leftModel);
        rightList.setModel(rightModel);

        JScrollPane leftScroll = new JScrollPane(leftList);
        JScrollPane rightScroll = new JScrollPane(rightList);
        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel rightPanel = new JPanel(new BorderLayout());
        leftPanel.add(leftScroll, BorderLayout.CENTER);
        rightPanel.add(rightScroll, BorderLayout.CENTER);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
        // A resize weight of 0.5 shares any added or removed width equally between the two sides.
        splitPane.setResizeWeight(0.5);
        // Both models always hold the same number of rows, which is what lets the two scroll panes
        // be tied together here.
        SearchFilter.syncScrollBars(leftScroll, rightScroll);
    }

    /**
     * Expects changes in ascending order of position, each element an org.a.a.a.b. The second and
     * fourth values are used as inclusive last indices, and -1 there marks a side with no lines.
     * Rows are appended to what the models already hold, so clear() must run first for a fresh
     * diff. Example: take 5 left and 6 right items with one delta (left start 2, last -1; right
     * start 2, last 2). Catch-up gives rows (0,0) and (1,1), then an insert row for right 2, then
     * end rows pair left 2..4 with right 3..5, six rows in all.
     */
    public final void buildDiffRows(Object[] leftItems, Object[] rightItems, List changes) {
        List rows = new ArrayList(Math.max(leftItems.length, rightItems.length));
        int currentLine1 = 0;
        int currentLine2 = 0;
        for (Iterator i = changes.iterator(); i.hasNext();) {
            org.a.a.a.b delta = (org.a.a.a.b) i.next();
            int line1 = delta.a();
            int lineCount1 = delta.b();
            int line2 = delta.c();
            int lineCount2 = delta.d();
            // Exactly one of these flags is set unless both last values are -1, in which case the
            // delta adds nothing beyond its catch-up rows.
            boolean insertOnly = lineCount1 == -1 && lineCount2 != -1;
            boolean deleteOnly = lineCount2 == -1 && lineCount1 != -1;
            boolean chgOnly = lineCount1 != -1 && lineCount2 != -1;

            // Emit catch up entries
            while (currentLine1 < line1 || currentLine2 < line2) {
                // Catch-up pairs unchanged items up to each side's start. A side that reaches its
                // start first contributes null with index -1 while the other side keeps going.
                boolean emitLeft = currentLine1 < line1;
                Object left = null;
                if (emitLeft) {
                    left = leftItems[currentLine1++];
                }
                boolean emitRight = currentLine2 < line2;
                Object right = null;
                if (emitRight) {
                    right = rightItems[currentLine2++];
                }
                // Indices are read back after the post-increment, hence the minus one. Kind code 0
                // marks these catch-up rows.
                rows.add(new DiffEntry(left, emitLeft ? currentLine1 - 1 : -1, right, emitRight ? currentLine2 - 1 : -1, 0));
            }

            if (deleteOnly) {
                // The left-only run emits kind 2 rows from the start through the last index
                // inclusive, and the right cursor is left untouched.
                for (int j = line1; j <= lineCount1; j++) {
                    Object obj = leftItems[j];
                    rows.add(new DiffEntry(obj, j, null, -1, 2));
                }
                currentLine1 = lineCount1 + 1;
                continue;
            }

            if (insertOnly) {
                // The right-only run mirrors the left-only case, using kind 1 and nulls on the
                // left.
                for (int j = line2; j <= lineCount2; j++) {
                    Object obj = rightItems[j];
                    rows.add(new DiffEntry(null, -1, obj, j, 1));
                }
                currentLine2 = lineCount2 + 1;
                continue;
            }

            if (chgOnly) {
                // Pair up the changed lines of both sides
                while (currentLine1 <= lineCount1 || currentLine2 <= lineCount2) {
                    // Pairs changed items from each cursor through its side's last index under
                    // kind 3, padding the shorter side with null and -1. The cursors start where
                    // catch-up left them, normally at each side's start.
                    boolean emitLeft = currentLine1 <= lineCount1;
                    Object left = null;
                    if (emitLeft) {
                        left = leftItems[currentLine1++];
                    }
                    boolean emitRight = currentLine2 <= lineCount2;
                    Object right = null;
                    if (emitRight) {
                        right = rightItems[currentLine2++];
                    }
                    rows.add(new DiffEntry(left, emitLeft ? currentLine1 - 1 : -1, right, emitRight ? currentLine2 - 1 : -1, 3));
                }
            }
        }

        // Emit catch up at end
        while (currentLine1 < leftItems.length || currentLine2 < rightItems.length) {
            // Items left after the last change are paired as unchanged (kind 0), padding the
            // shorter side the same way.
            boolean emitLeft = currentLine1 < leftItems.length;
            Object left = null;
            if (emitLeft) {
                left = leftItems[currentLine1++];
            }
            boolean emitRight = currentLine2 < rightItems.length;
            Object right = null;
            if (emitRight) {
                right = rightItems[currentLine2++];
            }
            rows.add(new DiffEntry(left, emitLeft ? currentLine1 - 1 : -1, right, emitRight ? currentLine2 - 1 : -1, 0));
        }

        for (Iterator i = rows.iterator(); i.hasNext();) {
            DiffEntry entry = (DiffEntry) i.next();
            // The same entry object goes into both models, keeping the two lists row-aligned.
            leftModel.addElement(entry);
            rightModel.addElement(entry);
        }

        splitPane.setDividerLocation(0.5);
    }

    public final JComponent getComponent() {
        return splitPane;
    }

    public final void clear() {
        leftModel.clear();
        rightModel.clear();
    }

}
