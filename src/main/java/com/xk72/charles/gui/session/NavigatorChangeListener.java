/*
 * Reacts to selection changes in the active navigator: it updates the viewer, tracks whether the
 * user has moved off the newest sequence row, and refreshes selection-dependent actions.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.list.AbstractNodeList;
import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavigatorChangeListener implements ChangeListener {
  private AbstractSessionFrame frame;

  NavigatorChangeListener(AbstractSessionFrame paramAbstractSessionFrame) {
    this.frame= paramAbstractSessionFrame;
  }

  public final void stateChanged(ChangeEvent changeEvent) {
    Navigator navigator = Navigator.of(changeEvent.getSource());
    // Changes in background navigators are ignored entirely, including the action refresh below.
    if (navigator != frame.activeNavigator()) // not the active navigator
      return;

    List selectedNodes = navigator.getSelectedValues();
    if (selectedNodes != null) {
      // An equal selection is skipped, so repeated events do not reload the viewer.
      if (frame.selectedNodes == null || !selectedNodes.equals(frame.selectedNodes)) {
        frame.selectedNodes = selectedNodes;
        if (selectedNodes.size() == 1) {
          ModelNode node = (ModelNode) selectedNodes.get(0);
          frame.viewModelNode(node);
          if (navigator == frame.sequenceNav) {
            AbstractNodeList nodeList = (AbstractNodeList) frame.sequenceNav.getSource();
            // Changes caused by the list updating itself leave the auto-scroll pause as it was.
            if (!nodeList.isUpdating()) {
              int index = nodeList.indexOf(node);
              int lastIndex = nodeList.size() - 1;
              // Selecting the last row, for example index 4 of 5, resumes auto-scroll; selecting
              // index 2 pauses it until the last row is chosen again.
              if (index == lastIndex)
                frame.temporarilyDisableAutoScrollSequence = false;
              else
                frame.temporarilyDisableAutoScrollSequence = true;
            }
          }
        } else
          frame.viewModelNodes(selectedNodes);
      }
    }

    // Runs even when the selection is null or unchanged.
    frame.switchSelectionActions();
  }
}
