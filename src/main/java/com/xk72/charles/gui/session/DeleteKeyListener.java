/*
 * Key listener that deletes the selected nodes from whichever navigator received Backspace or
 * Delete.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

final class DeleteKeyListener extends KeyAdapter {
  private AbstractSessionFrame frame;

  DeleteKeyListener(AbstractSessionFrame paramAbstractSessionFrame) {
  }

  public final void keyReleased(KeyEvent event) {
    int keyCode= event.getKeyCode();
    if (keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE) {
      // The navigator is taken from the event source, so one listener can serve several
      // navigators.
      Navigator navigator= Navigator.of(event.getSource());
      List selectedNodes= navigator.getSelectedValues();
      // A null selection does nothing; otherwise each selected node removes itself from the model.
      if (selectedNodes != null) {
        for (int loop= 0; loop < selectedNodes.size(); loop++) {
          ModelNode node= (ModelNode) selectedNodes.get(loop);
          node.remove();
        }
      }
    }
  }
}
