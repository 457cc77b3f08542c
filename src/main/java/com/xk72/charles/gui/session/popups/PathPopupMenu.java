/*
 * Context menu for a path node. It has the same layout as the host menu, but its actions and
 * locations come from the path. The SSL Proxying item depends on the protocol of the path's host.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.Path;
import com.xk72.net.Location;

import java.awt.Component;

public class PathPopupMenu extends AbstractModelNodePopupMenu {
  private Path path;

  public PathPopupMenu(Path path, Navigator navigator) {
    super(path, navigator);
    this.path = path;
  }

  protected void prepare(Component component) {
    add(new CopyURLAction(path));
    add(new CopyURLsAction(path));
    add(new SaveTransactionsAction(path));
    add(new RepeatAction(path));
    add(new AdvancedRepeatAction(path));
    add(new ValidateAction(path));
    addSeparator();
    if (addReorder()) {
      addSeparator();
    }
    addIgnore();
    addClear();
    addClearOthers();
    // Protocol comes from the path's host; a null protocol, or one other than "https", skips the
    // SSL Proxying item.
    if (path.getHost().getProtocol() != null && path.getHost().getProtocol().equals("https")) {
      addSeparator();
      addSSLProxyingSelector();
    }
    addSeparator();
    addSelectingTools();
    addSeparator();
    addUsingTools();
  }

  protected Location toLocation() {
    return path.toLocation();
  }

}
