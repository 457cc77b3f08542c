/*
 * Shows the hits for one search in a sortable table, searching the session or the selection of the
 * frame that was in front when the dialog was opened. The constructor fixes the root node and a
 * HitSearcher, builds the table over a HitsTableModel, and runs the search at once. runSearch,
 * which Search Again also calls, either fills the model and shows the dialog or reports that
 * nothing was found and disposes it. Double-clicks go to ResultsMouseListener, which reads the
 * package-visible table and sessionFrame.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TableSorter;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.Container;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class FindResultsDialog extends JDialog {
    // table
    JTable table;
    private ModelNode root;
    AbstractSessionFrame sessionFrame;

    // logic
    private HitSearcher searcher;
    private HitsTableModel hitsTableModel;

    public FindResultsDialog(CharlesFrame parent, SearchOptions opts) {
        super(parent, "Search Results");

        // If the front frame is not a session frame, root stays null and the dialog is disposed
        // below without searching.
        if (parent.getSelectedFrame() instanceof AbstractSessionFrame) {
            sessionFrame = (AbstractSessionFrame) parent.getSelectedFrame();
            // scope 1 searches the whole session, otherwise only the selection
            if (opts.getScope() == 1) {
                root = sessionFrame.getSession();
            } else {
                root = sessionFrame.getSelectedModelNode();
            }
        }

        if (root == null) {
            dispose();
            return;
        }

        // The searcher keeps this root and these options, so Search Again searches the same node
        // again and picks up whatever content it has by then.
        searcher = new HitSearcher(opts, root);
        
        hitsTableModel = new HitsTableModel();
        TableSorter tableSorter = new TableSorter(hitsTableModel);
        table = new MemoryJTable(tableSorter, "FindResultsDialog.TABLE_COLUMN_STATES2") {
            protected void layoutColumns() {
                // Column 1 (URL) is set to 300 wide, and column 0 (#) is sized with a padding of
                // 5.
                TableLayoutUtils.setColumnWidth(this, 1, 300);
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
            }
        };
        tableSorter.addMouseListenerToHeaderInTable(table);
        table.addMouseListener(new ResultsMouseListener(this, parent));

        JButton again = new JButton("Search Again");

        // layout frame
        Container container = getContentPane();
        container.setLayout(new MigLayout("wrap,fill", "[fill]"));
        container.add(new JLabel("Text to find:"), "split 3, span, grow 0");
        container.add(new JLabel(opts.getText()));
        container.add(again, "tag ok");
        container.add(new JScrollPane(table), "growx");

        pack();
        setLocation((int) parent.getLocation().getX() + 20,
                (int) parent.getLocation().getY() + 20);

        again.addActionListener(new SearchAgainListener(this));

        // Each search creates a new dialog, so closing disposes it instead of hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        AddRemoveTableHelper.bindEscapeAndEnter(this);
       
        // run the search automatically the first time
        runSearch();
    }

    /**
     * Runs on creation and on each Search Again; if a later run finds nothing, even a dialog that
     * is already showing is disposed.
     */
    final void runSearch() {
        List hits = searcher.search();
        if (hits.isEmpty()) {
            ExtendedJOptionPane.showMessageDialog(getOwner(), "No results found.",
                   "Search Results", JOptionPane.INFORMATION_MESSAGE);
            dispose();
            return;
        }
        // Newest transactions come first, so a hit at start time 2000 is listed above one at 1000.
        Collections.sort(hits, new HitComparator());
        hitsTableModel.setHits(hits);
        setVisible(true);
    }
}
