/*
 * Context menu for a selection of several nodes. It offers group actions over all of them, and
 * adds a Diff action when exactly two transactions are selected. Ignore decisions use the
 * collected locations of every node, because this menu has no single location.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.DiffAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {
  public MultipleNodePopupMenu(ModelNode[] nodes, Navigator navigator) {
    super(nodes, navigator);
  }

  protected void prepare(Component component) {
    // Diff is offered only when the selection has exactly two nodes and both are transactions.
    if (nodes.length == 2 && nodes[0] instanceof Transaction && nodes[1] instanceof Transaction) {
      add(new DiffAction(nodes));
    }

    add(new CopyURLsAction(nodes));
    add(new SaveTransactionsAction(nodes));
    add(new RepeatAction(nodes));
    add(new AdvancedRepeatAction(nodes));
    add(new ValidateAction(nodes));
    addSeparator();
    if (addReorder()) {
      addSeparator();
    }
    addIgnore();
    addClear();
    addClearOthers();
  }

  /**
   * No single location exists for a multi-node selection; prepare() adds no item that calls this
   * method.
   */
  protected Location toLocation() {
    throw new UnsupportedOperationException();
  }

  /**
   * Collects each node's location and skips nulls. For example, three nodes where one has no
   * location give a list of two, which the Ignore check box then tests.
   */
  protected Collection toLocations() {
    ArrayList locations = new ArrayList();
    Location location;
    for (int i = 0, count = nodes.length; i < count; ++i) {
      if ((location = nodes[i].toLocation()) != null) {
        locations.add(location);
      }
    }

    return locations;
  }
}
