package com.xk72.charles.gui.lib;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Utilities for expanding and collapsing JTrees, saving and restoring their
 * expanded rows, and linking the expansion state of two trees.
 */
public final class TreeLinker {
    
    /**
     * Large enough that depth never limits the walk in practice.
     */
    private static final int MAX_DEPTH = Integer.MAX_VALUE;
    
    /**
     * Expand or collapse all nodes of a JTree
     * @param tree the tree to operate on
     * @param expand if true, expand else collapse
     */
    public static void expandAll(JTree tree, boolean expand) {    
        expandToDepth(tree, expand, MAX_DEPTH);
    }
    
    /**
     * Expand or collapse the nodes of a JTree to a given depth in the tree
     * @param tree the tree to operate on
     * @param expand if true, expand else collapse
     * @param depth depth
     */
    public static void expandToDepth(JTree tree, boolean expand, int depth) {    
        Object root = tree.getModel().getRoot();
        // Starts at the root, which is itself expanded or collapsed as well.
        expandSubtreeToDepth(tree, new TreePath(root), expand, depth);        
    }

    /**
     * Expand or collapse the given tree path, including descedants
     */
    public static void expandSubtree(JTree tree, TreePath path, boolean expand) {
        expandSubtreeToDepth(tree, path, expand, MAX_DEPTH);
    }
    
    /**
     * Expand or collapse the given tree path, with descedants to a given maximum tree depth
     */
    private static void expandSubtreeToDepth(JTree tree, TreePath startingPath, boolean expand, int depth) {
        applyExpansion(tree, startingPath, expand, depth, new HashSet());
    }

    /**
     * Handles children before the node itself. A node with depth 0 is still expanded or collapsed
     * but not descended, so depth 1 affects the start path and its direct children.
     */
    private static void applyExpansion(JTree tree,
                                      TreePath toExpand,
                                      boolean expand,
                                      int depth,
                                      Set visited) {
        if(depth > 0) {
            Object node = toExpand.getLastPathComponent();
            // visited is shared by the whole walk, so a node reached by two paths is descended
            // only once.
            if(visited.contains(node)) {
                // then don't recurse into it again, otherwise we could loop infinitely if one of our descendants
                // happened to be or was alias'd to our ancestor
            }
            else { // new node
                visited.add(node);
                TreeModel model = tree.getModel();
                if(model.getChildCount(node) >= 0) {
                    int childCount = model.getChildCount(node);
                    for(int childNum = 0; childNum < childCount; ++childNum) {
                        applyExpansion(tree,
                            toExpand.pathByAddingChild(model.getChild(node, childNum)),
                            expand,
                            depth - 1,
                            visited);
                    }
                }
            }
        }
        // parents are expanded or collapsed after their children
        if(expand)
            tree.expandPath(toExpand);
        else
            tree.collapsePath(toExpand);
    }
    
    /**
     * Save the expanded states of the rows in a tree and return it as an array
     * @param tree the tree from which to save the row states.
     * @return array of booleans, the range is all the rows in the tree
     */
    public static boolean[] saveExpandedRows(JTree tree) {
        // Indexes are visible rows, so the array only fits a tree showing the same rows.
        int rowCount = tree.getRowCount();
        boolean[] result = new boolean[rowCount];
        for(int row=0; row < rowCount; ++row) {
            result[row] = tree.isExpanded(row);
        }
        return result;
    }
    
    /**
     * Given a boolean array such as was returned by saveExpandedRows, expand or collapse
     * the rows of a tree according to the array.
     * @param rows boolean array returned by saveExpandedRows method
     * @param tree the tree whose rows to expand/collapse
     */
    public static void restoreExpandedRows(boolean[] rows, JTree tree) {
        // Row order matters: each expand or collapse shifts the rows below it, and going top-down
        // rebuilds the numbering the array was saved under.
        for(int row=0; row < rows.length; ++row) {
            if(rows[row])
                tree.expandRow(row);
            else
                tree.collapseRow(row);
        }
    }
    
    /**
     * Translate the path {@code src} of {@code srcModel} to the path in
     * {@code destModel} with the same child indexes, starting at its root.
     * @param src the path to map; must be from srcModel
     * @param srcModel the tree for the provided path
     * @param destModel the tree for the returned TreePath
     * @return an equivalent path from destModel, or null if none is found
     */
    public static TreePath mapPath(TreePath src, JTree srcModel, JTree destModel) {
        Object[] srcComponents = src.getPath();
        Object[] destComponents = new Object[srcComponents.length];
        // The destination root is taken as the match for the source's first component without
        // checking it.
        destComponents[0] = destModel.getModel().getRoot();
        for(int i=1; i<srcComponents.length; i++) {
            Object prevComponent = srcComponents[i-1];
            Object srcComponent = srcComponents[i];
            // Nodes are matched by child position, not identity, e.g. child 2 of the root, then
            // its child 0, maps to the same positions in the destination.
            int indexOfChild = srcModel.getModel().getIndexOfChild(prevComponent, srcComponent);
            if(indexOfChild == -1)
                return null;
            Object destParent = destComponents[i-1];
            Object destComponent = destModel.getModel().getChild(destParent, indexOfChild);
            if(destComponent == null) {
                return null;
            }
            destComponents[i] = destComponent;
        }
        return new TreePath(destComponents);
    }
    
    /**
     * Translate the path {@code path} to the path at the same row
     * in {@code destModel}.
     * @param path the path to map; must be from srcModel
     * @param srcModel the tree for the provided path
     * @param destModel the tree for the returned TreePath
     * @return the path at the same row in destModel, or null if the path has no row
     */
    public static TreePath mapPathByRow(TreePath path, JTree srcModel, JTree destModel) {
        // Only meaningful when both trees show the same rows in the same order.
        int row = srcModel.getRowForPath(path);
        if(row != -1)
            return destModel.getPathForRow(row);
        return null;
    }
    
    /**
     * Synchronise the expanded states of two trees in both directions.
     *
     * @param dataFlows the first tree
     * @param function the second tree
     * @param forwardDirection if true, paths are mapped by child index,
     * else by row
     */
    public static void linkTrees(JTree dataFlows, final JTree function, boolean forwardDirection) {
        // Each tree mirrors onto the other. JTree fires expansion events only when the state
        // actually changes, so the echo back to an already expanded or collapsed tree stops there.
        dataFlows.addTreeExpansionListener(new TreeSyncListener(forwardDirection, dataFlows, function));
        function.addTreeExpansionListener(new ReverseTreeSyncListener(forwardDirection, function, dataFlows));
    }
   
}
