/*
 * Keeps the frame subscribed to the nodes it shows and merges their change events into refreshes
 * on the Swing event thread. setCurrentView moves the model and descendant listeners from the old
 * view to the new one. Every event calls scheduleRefresh, which queues at most one ViewRefresher
 * at a time. Three flags, guarded by the frame's monitor, record whether a refresh is queued,
 * running, or must run again.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeListener;

import javax.swing.SwingUtilities;

public abstract class ModelNodeViewFrame
extends BaseViewFrame
implements ModelNodeListener,
ModelListener {
    /**
     * Set by ViewRefresher while refreshView runs.
     */
    boolean refreshing;
    /**
     * True from the moment a ViewRefresher is queued until it finishes and finds no pending
     * change.
     */
    boolean refreshQueued;
    /**
     * Set when an event arrives during a refresh, so ViewRefresher queues itself once more.
     */
    boolean changePending;

    public ModelNodeViewFrame(NodeSelector nodeSelector) {
        super(nodeSelector);
    }

    /**
     * The view may be a single node or an array; either way, each node gets both a model listener
     * and a descendant listener.
     */
    @Override
    protected void setCurrentView(Object object) {
        Object object2 = this.getCurrentView();
        if (object2 != null) {
            if (object2 instanceof ModelNode[]) {
                this.removeModelListeners((ModelNode[])object2);
            } else {
                ((ModelNode)object2).removeModelListener(this);
                ((ModelNode)object2).removeModelDescendantListener(this);
            }
        }
        if (object != null) {
            if (object instanceof ModelNode[]) {
                this.removeModelListeners((ModelNode[])object);
                this.addModelListeners((ModelNode[])object);
            } else {
                ((ModelNode)object).removeModelListener(this);
                ((ModelNode)object).removeModelDescendantListener(this);
                ((ModelNode)object).addModelListener(this);
                ((ModelNode)object).addModelDescendantListener(this);
            }
        }
        super.setCurrentView(object);
    }

    private void addModelListeners(ModelNode[] modelNodeArray) {
        int n = 0;
        while (n < modelNodeArray.length) {
            modelNodeArray[n].addModelListener(this);
            modelNodeArray[n].addModelDescendantListener(this);
            ++n;
        }
    }

    private void removeModelListeners(ModelNode[] modelNodeArray) {
        int n = 0;
        while (n < modelNodeArray.length) {
            modelNodeArray[n].removeModelListener(this);
            modelNodeArray[n].removeModelDescendantListener(this);
            ++n;
        }
    }

    /**
     * Example: three events before the queued refresh starts cause just one invokeLater, and that
     * run covers all three. An event that arrives while the refresh runs sets changePending
     * instead, and ViewRefresher then queues one more run.
     */
    private synchronized void scheduleRefresh() {
        if (!this.refreshQueued) {
            this.refreshQueued = true;
            SwingUtilities.invokeLater(new ViewRefresher(this));
        } else if (this.refreshing) {
            this.changePending = true;
        }
    }

    @Override
    public void modelChanged(ModelEvent modelEvent) {
        this.scheduleRefresh();
    }

    @Override
    public void modelChildAdded(ModelEvent modelEvent) {
        this.scheduleRefresh();
    }

    @Override
    public void modelChildRemoved(ModelEvent modelEvent) {
        this.scheduleRefresh();
    }

    @Override
    public final void onNodeAdded(ModelEvent modelEvent) {
        this.scheduleRefresh();
    }

    @Override
    public void onNodeRemoved(ModelEvent modelEvent) {
        this.scheduleRefresh();
    }

    @Override
    public final void onNodeChanged(ModelEvent modelEvent) {
        this.scheduleRefresh();
    }

    /**
     * Clears changePending on the given frame and returns false; ViewRefresher calls it while
     * holding the frame's monitor.
     */
    static boolean access$400(ModelNodeViewFrame frame, boolean value) {
        frame.changePending = false;
        return false;
    }
}
