/*
 * Keeps two scroll panes scrolled together: one instance listens to all four scroll bars and
 * copies any bar's value to the matching bar of the other pane.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

final class ScrollSyncListener implements AdjustmentListener {
    ScrollSyncListener(JScrollPane scroll1, JScrollPane scroll2) {
        this.scroll1 = scroll1;
        this.scroll2 = scroll2;
    }

    private boolean syncing;
    private JScrollPane scroll1;
    private JScrollPane scroll2;

    public final void adjustmentValueChanged(AdjustmentEvent e) {
        if (!syncing) {
            // setValue on the other bar fires its own adjustment event back into this listener at
            // once, and the flag turns that nested call into a no-op. Example: scroll1's vertical
            // bar moves to 120, scroll2's is set to 120, and the echo from scroll2 is ignored.
            syncing = true;
            Object source = e.getSource();
            if (source == scroll1.getVerticalScrollBar())
                scroll2.getVerticalScrollBar().setValue(scroll1.getVerticalScrollBar().getValue());
            else if (source == scroll2.getVerticalScrollBar())
                scroll1.getVerticalScrollBar().setValue(scroll2.getVerticalScrollBar().getValue());
            else if (source == scroll1.getHorizontalScrollBar())
                scroll2.getHorizontalScrollBar().setValue(scroll1.getHorizontalScrollBar().getValue());
            else if (source == scroll2.getHorizontalScrollBar())
                scroll1.getHorizontalScrollBar().setValue(scroll2.getHorizontalScrollBar().getValue());
            syncing = false;
        }
    }


}
