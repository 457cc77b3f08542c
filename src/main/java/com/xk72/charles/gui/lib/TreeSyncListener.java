/*
 * Copies each expansion and collapse of the source JTree to the matching path in the target.
 * TreeLinker.linkTrees registers it on the first tree, alongside a ReverseTreeSyncListener on the
 * second.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

final class TreeSyncListener implements TreeExpansionListener {
    private boolean forward;
    private JTree source;
    private JTree target;
    TreeSyncListener(boolean forward, JTree source, JTree target) { this.forward = forward; this.source = source; this.target = target; }
    public final void treeExpanded(TreeExpansionEvent event) {
        // Child-index mapping fails on a missing child, and row mapping fails on a path with no
        // visible row. In either case the event is dropped.
        TreePath path = forward ? TreeLinker.mapPath(event.getPath(), source, target) :
            TreeLinker.mapPathByRow(event.getPath(), source, target);
        if(path != null) {
            target.expandPath(path);
        }
    }
    public final void treeCollapsed(TreeExpansionEvent event) {
        TreePath path = forward ? TreeLinker.mapPath(event.getPath(), source, target) :
            TreeLinker.mapPathByRow(event.getPath(), source, target);
        if(path != null) {
            target.collapsePath(path);
        }
    }
}
