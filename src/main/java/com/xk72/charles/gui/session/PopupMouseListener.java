/*
 * Shows the frame's context menu for the navigator row under the pointer.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

final class PopupMouseListener extends MouseAdapter {
  private AbstractSessionFrame frame;

  PopupMouseListener(AbstractSessionFrame paramAbstractSessionFrame) {
    this.frame= paramAbstractSessionFrame;
  }

  /**
   * The popup trigger is checked on both press and release because platforms differ on which of
   * the two reports it; consuming marks the event handled.
   */
  public final void mousePressed(MouseEvent event) {
    if (event.isPopupTrigger()) {
      handlePopup(event);
      event.consume();
    }
  }

  public final void mouseReleased(MouseEvent event) {
    if (event.isPopupTrigger()) {
      handlePopup(event);
      event.consume();
    }
  }

  private static void selectRowAt(MouseEvent event) {
    Navigator navigator = Navigator.of(event.getSource());
    navigator.selectAt(event.getX(), event.getY());
  }

  private void handlePopup(MouseEvent event) {
    Navigator navigator = Navigator.of(event.getSource());
    // The row under the pointer is selected first, so the menu acts on the clicked row rather than
    // an older selection.
    navigator.selectAt(event.getX(), event.getY());

    navigator = Navigator.of(event.getSource());
    List selectedNodes = navigator.getSelectedValues();
    // A null selection shows no menu.
    if (selectedNodes != null)
      frame.showPopup(selectedNodes, navigator, event);
  }
}
