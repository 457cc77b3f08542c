/*
 * Stacks a request panel above a response panel in a vertical split pane titled Contents, and
 * passes clear, showNodes and search on to both. The split pane starts empty: installComponents
 * puts the two panels' views in, and clearComponents takes them out again.
 * TransactionTabController calls these when it switches between one combined tab and separate
 * tabs.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public final class RequestResponsePanel extends TitledTransactionPanel implements SearchablePanel {
  private static final String DIVIDER_LOCATION_KEY = "RequestResponsePanel.DIVIDER_LOCATON";

  private JSplitPane splitPane;

  private SearchablePanel requestPanel;
  private SearchablePanel responsePanel;

  public RequestResponsePanel(final SearchablePanel requestPanel, final SearchablePanel responsePanel) {
    super();
    title = "Contents";
    this.requestPanel = requestPanel;
    this.responsePanel = responsePanel;
    splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, DIVIDER_LOCATION_KEY, 150);
    splitPane.putClientProperty("myClientProperty", this);
  }

  public final void installComponents() {
    splitPane.setTopComponent(requestPanel.getView());
    splitPane.setBottomComponent(responsePanel.getView());
  }

  public final void clearComponents() {
    splitPane.removeAll();
  }

  @Override
  public final void clear() {
    requestPanel.clear();
    responsePanel.clear();
  }

  @Override
  public final Component getView() {
    // With a header component, a new wrapper panel is built on every call, so two calls return
    // different components; without one, the split pane itself is returned.
    if (component != null) {
      JPanel wrapper = new JPanel(new BorderLayout());
      wrapper.add(component, BorderLayout.NORTH);
      wrapper.add(splitPane, BorderLayout.CENTER);
      wrapper.putClientProperty("myClientProperty", this);
      return wrapper;
    } else {
      return splitPane;
    }
  }

  @Override
  public final void showNodes(final ModelNode[] nodes) {
    requestPanel.showNodes(nodes);
    responsePanel.showNodes(nodes);
  }

  @Override
  public final void search(final SearchHit searchHit) {
    requestPanel.search(searchHit);
    responsePanel.search(searchHit);
  }

  @Override
  public final boolean canClose() {
    // Both panels must be able to close, and the response panel is asked only when the request
    // panel agrees.
    if (!requestPanel.canClose()) {
      return false;
    }
    if (!responsePanel.canClose()) {
      return false;
    }
    return true;
  }
}
