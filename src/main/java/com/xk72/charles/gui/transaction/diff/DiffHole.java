package com.xk72.charles.gui.transaction.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder node standing in a tree for rows that exist only in the other tree.
 */
public final class DiffHole {

    /**
     * Index among the parent's merged children. The field is read directly by DiffTreeModel.
     */
    int position;
    private int status;
    private List children = new ArrayList();

    public DiffHole(int position, int status) {
        this.position = position;
        this.status = status;
    }

    public DiffHole() {
    }

    public final void addChild(DiffHole hole) {
        children.add(hole);
    }

    public final List getChildren() {
        return children;
    }

    public final int getStatus() {
        return status;
    }

    public final int getPosition() {
        return position;
    }


    public final String toString() {
        // Returns null, so a renderer calling toString() gets no text for a hole.
        return null;
    }
}
