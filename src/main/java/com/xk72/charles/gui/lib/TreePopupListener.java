/*
 * Shows an expand/collapse context menu for a JTree embedded in a table; styleTable attaches it to
 * the inner tree of each JTreeTable it styles. On a popup trigger, it first selects the node under
 * the pointer if that node is not already selected. It then offers actions that cover every
 * selected path.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.lib.actions.CollapsePathAction;
import com.xk72.charles.gui.lib.actions.ExpandPathAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

final class TreePopupListener extends MouseAdapter {

    private JTree tree;
    private JTable table;

    TreePopupListener(JTree tree, JTable table) {
        super();
        this.tree = tree;
        this.table = table;
    }

    public final void mousePressed(MouseEvent mouseEvent) {
        // Both press and release are checked because platforms differ on which of the two events
        // is the popup trigger.
        if (mouseEvent.isPopupTrigger()) {
            showPopupMenu(mouseEvent);
        }
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            showPopupMenu(mouseEvent);
        }

    }

    private void selectPathAt(MouseEvent mouseEvent) {
        // We may have an unselected path at the point of the click, select it 
        TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
        if (!tree.isPathSelected(path))
            tree.setSelectionPath(path);
    }

    private void showPopupMenu( MouseEvent mouseEvent ) {
        // We may have an unselected path at the point of the click, select it 
        TreePath path = tree.getPathForLocation( mouseEvent.getX(), mouseEvent.getY() );
        if( !tree.isPathSelected( path ) )
            tree.setSelectionPath( path );

        TreePath[] paths = tree.getSelectionPaths();
        if( paths!=null ) {
            // The menu appears only if some selected path can be expanded. It is placed in the
            // table's coordinates at the event's x and y.
            if( ExpandPathAction.containsExpandablePath( tree, paths ) ) {		
                
                JPopupMenu popup = new JPopupMenu();
                popup.add( new ExpandPathAction( tree, paths ) );
                popup.add( new CollapsePathAction( tree, paths ) );
                
                popup.show( table, mouseEvent.getX(), mouseEvent.getY() );
            }
        }
    }

}
