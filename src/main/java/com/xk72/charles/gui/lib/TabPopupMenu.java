/*
 * Context menu for a tab with Close, Close Others and Close All items, each passing the tab
 * captured at construction to the FormUtils window operations.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class TabPopupMenu extends JPopupMenu {

    final FormUtils formUtils;


    /**
     * Parameters are final so the anonymous actions can capture them.
     */
    public TabPopupMenu(final FormUtils formUtils,final ChildWindow tab) {
        super();
        this.formUtils = formUtils;
        add(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                formUtils.removeFrame(tab);

            }
        });
        add(new AbstractAction("Close Others") {
            public void actionPerformed(ActionEvent e) {
                formUtils.removeOtherFrames(tab);
            }
        });
        add(new AbstractAction("Close All"){
            public void actionPerformed(ActionEvent e){
                formUtils.removeAllFrames();
            }
        });
    }
}
