/*
 * Swing menu action that sorts one node's children by name. The sorting is done by the session
 * tree builder, using a case-insensitive name comparator.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SortByNameAction extends AbstractAction {
    private ModelNode node;
    private SessionStructureTreeBuilder builder;

    public SortByNameAction(ModelNode node, SessionStructureTreeBuilder builder) {
        super("Sort By Name", IconCache.loadIcon("Sort", "menu"));
        this.node = node;
        this.builder = builder;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // A new comparator is created on each run; the builder reorders only the direct children
        // of node.
        builder.sortChildren(node, new NodeNameComparator());
    }

}
