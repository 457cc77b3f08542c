/*
 * Context menu for several selected nodes in a validator view. It offers repeat-and-validate for
 * all of them, followed by the reorder and expand items when these apply.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.net.Location;

import java.awt.Component;

public class ValidatorMultipleNodePopupMenu extends AbstractModelNodePopupMenu {
  public ValidatorMultipleNodePopupMenu(ModelNode[] nodes, Navigator navigator) {
    super(nodes, navigator);
  }

  protected void prepare(Component component) {
    add(new RepeatAndValidateAction(nodes));
    addSeparator();
    // The result is ignored, so no separator follows the reorder items.
    addReorder();
  }

  protected Location toLocation() {
    throw new UnsupportedOperationException();
  }
}
