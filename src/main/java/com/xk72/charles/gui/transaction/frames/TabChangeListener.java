/*
 * Refreshes the frame's current view whenever the selected tab changes, so the newly shown tab
 * receives the nodes through doView.
 */
package com.xk72.charles.gui.transaction.frames;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener
implements ChangeListener {
    private AbstractTabbedModelViewFrame frame;

    TabChangeListener(AbstractTabbedModelViewFrame abstractTabbedModelViewFrame) {
        this.frame = abstractTabbedModelViewFrame;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        this.frame.refreshView();
    }
}
