/*
 * Context menu for a host node. It lists the host's URL, save, repeat and validate actions,
 * followed by the shared reorder, ignore and clear items. An SSL Proxying item is added only for
 * hosts whose protocol is "https". The location-selecting and location-using tool items come last,
 * and they act on the host's location.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.Host;
import com.xk72.net.Location;

import java.awt.Component;

public class HostPopupMenu extends AbstractModelNodePopupMenu {
  private Host host;

  public HostPopupMenu(Host host, Navigator navigator) {
    super(host, navigator);
    this.host = host;
  }

  protected void prepare(Component component) {
    add(new CopyURLAction(host));
    add(new CopyURLsAction(host));
    add(new SaveTransactionsAction(host));
    add(new RepeatAction(host));
    add(new AdvancedRepeatAction(host));
    add(new ValidateAction(host));
    addSeparator();
    // An extra separator is added only when reorder or expand items were added, so no two
    // separators end up side by side.
    if (addReorder()) {
      addSeparator();
    }
    addIgnore();
    addClear();
    addClearOthers();
    // A host with a null protocol, or any protocol other than "https", gets no SSL Proxying item.
    if (host.getProtocol() != null && host.getProtocol().equals("https")) {
      addSeparator();
      addSSLProxyingSelector();
    }
    addSeparator();
    addSelectingTools();
    addSeparator();
    addUsingTools();
  }

  protected Location toLocation() {
    return host.toLocation();
  }

}
