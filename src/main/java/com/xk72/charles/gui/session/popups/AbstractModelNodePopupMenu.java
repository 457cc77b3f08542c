/*
 * Base context menu for session-tree nodes. It is rebuilt on every show: the old items are
 * removed, the subclass's prepare() adds new ones, and then the menu is displayed. Helper methods
 * add the shared items: reorder, expand/collapse, ignore, clear, SSL proxying and per-tool check
 * boxes. Location-based items get their location from the subclass through toLocation(), or
 * through toLocations() for ignore checks.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.gui.lib.actions.CollapsePathAction;
import com.xk72.charles.gui.lib.actions.ExpandPathAction;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.actions.ClearAction;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.SortByNameAction;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.tools.LocationSelectingTool;
import com.xk72.charles.tools.LocationUsingTool;
import com.xk72.charles.tools.SslProxyingTool;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;


public abstract class AbstractModelNodePopupMenu extends JPopupMenu {
  /**
   * The nodes the menu acts on; subclasses read it when adding their own actions.
   */
  protected ModelNode[] nodes;
  private Navigator navigator;

  public AbstractModelNodePopupMenu(ModelNode modelNode, Navigator navigator) {
    this(new ModelNode[]{modelNode}, navigator);
  }

  public AbstractModelNodePopupMenu(ModelNode[] nodes, Navigator navigator) {
    this.nodes = nodes;
    this.navigator = navigator;
  }

  public void show(MouseEvent mouseEvent) {
    Component component = (Component) mouseEvent.getSource();
    if (getComponentCount() != 0) {
      // Removing the previous items stops entries from piling up when the same menu is shown more
      // than once.
      removeAll();
    }

    prepare(component);
    show(component, mouseEvent.getX(), mouseEvent.getY());
  }

  protected abstract void prepare(Component component);

  protected boolean addReorder() {
    // Only a navigator backed by a SessionStructureTreeBuilder offers reordering; its component is
    // then treated as a JTree.
    if (navigator != null && navigator.getSource() instanceof SessionStructureTreeBuilder) {
      JTree tree = (JTree) navigator.getComponent();
      boolean added = false;
      // Sorting is only offered when all selected nodes share the same parent
      ModelNode commonParent = nodes.length != 0 ? nodes[0].getParent() : null;

      // For example, three paths under the same host keep that host as commonParent, and Sort By
      // Name is added for it. One path under a different host sets commonParent to null, so no
      // sort item is added.
      for (int i = 1; i < nodes.length; ++i) {
        if (nodes[i].getParent() != commonParent) {
          commonParent = null;
          break;
        }
      }

      if (commonParent != null) {
        add(new SortByNameAction(commonParent, (SessionStructureTreeBuilder) navigator.getSource()));
        added = true;
      }

      TreePath[] paths;
      // Expand and collapse are added only when some selected tree path can be expanded.
      if ((paths = tree.getSelectionPaths()) != null && ExpandPathAction.containsExpandablePath(tree, paths)) {
        add(new ExpandPathAction(tree, paths));
        add(new CollapsePathAction(tree, paths));
        added = true;
      }

      // True when any item was added, so callers can add a separator after these items.
      return added;
    } else {
      return false;
    }
  }

  protected void addIgnore() {
    JCheckBoxMenuItem ignoreItem = new JCheckBoxMenuItem("Ignore", IconCache.loadIcon("Ignore", "menu"));
    ignoreItem.setSelected(isIgnored());
    // The listener is given this menu so it can reach the menu's nodes and locations.
    ignoreItem.addItemListener(new IgnoreItemListener(this));
    add(ignoreItem);
  }

  protected void addClear() {
    add(new ClearAction(nodes));
  }

  protected void addClearOthers() {
    add(new ClearOthersAction(nodes));
  }

  protected abstract Location toLocation();

  protected Collection toLocations() {
    Location location;
    // A node without a location gives an empty collection, which isIgnored() treats as not
    // ignored.
    return (location = toLocation()) != null ? Collections.singleton(location) : Collections.emptyList();
  }

  protected boolean isIgnored() {
    LocationPatternConfiguration ignoreHosts = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    // Returns true as soon as any location in the ignore key matches an ignore-hosts pattern; an
    // empty key returns false.
    Iterator iterator = getIgnoreKey().iterator();

    Location location;
    do {
      if (!iterator.hasNext()) {
        return false;
      }
    } while (!CertificateMatcher.matches(location = (Location) iterator.next(), ignoreHosts.getLocationPatterns()));

    return true;
  }

  /**
   * Hook for choosing which locations decide the Ignore check box; by default these are
   * toLocations().
   */
  protected Collection getIgnoreKey() {
    return toLocations();
  }

  /**
   * This and the other tool helpers below all pass the single location from toLocation() to the
   * tool.
   */
  protected boolean isSelectedLocation(LocationSelectingTool tool) {
    return tool.isSelectedLocation(toLocation());
  }

  protected void selectLocation(LocationSelectingTool tool) {
    tool.selectLocation(toLocation());
  }

  protected void deselectLocation(LocationSelectingTool tool) {
    tool.deselectLocation(toLocation());
  }

  protected void useLocation(LocationUsingTool tool) {
    tool.useLocation(toLocation());
  }

  protected boolean isUsingLocation(LocationUsingTool tool) {
    return tool.isUsingLocation(toLocation());
  }

  protected void addSelectingTools() {
    // Adds one check box for each registered tool that selects locations; each box starts ticked
    // when that tool already selects this location.
    List tools = CharlesContext.getInstance().getAllTools();

    for (int i = 0; i < tools.size(); ++i) {
      CharlesTool charlesTool;
      if ((charlesTool = (CharlesTool) tools.get(i)) instanceof LocationSelectingTool) {
        LocationSelectingTool tool = (LocationSelectingTool) charlesTool;
        JCheckBoxMenuItem item;
        (item = new JCheckBoxMenuItem(tool.getName())).setSelected(isSelectedLocation(tool));
        item.addItemListener(new SelectingToolItemListener(this, tool));
        add(item);
      }
    }

  }

  protected void addSSLProxyingSelector() {
    // The SSL Proxying item is added only when the menu has at least one node.
    if (nodes.length > 0) {
      Location location = toLocation();
      SslProxyingTool sslTool = new SslProxyingTool();
      JCheckBoxMenuItem item;
      (item = new JCheckBoxMenuItem("SSL Proxying")).setSelected(sslTool.isSelectedLocation(location));
      item.addItemListener(new SslProxyingItemListener(this, sslTool, location));
      add(item);
      // The item is still shown when SSL decryption is switched off in the proxy configuration,
      // but it is disabled.
      item.setEnabled(CharlesContext.getInstance().getConfiguration().getProxyConfiguration().isDecryptSSL());
    }

  }

  protected void addUsingTools() {
    List tools = CharlesContext.getInstance().getAllTools();

    for (int i = 0; i < tools.size(); ++i) {
      CharlesTool charlesTool;
      if ((charlesTool = (CharlesTool) tools.get(i)) instanceof LocationUsingTool) {
        LocationUsingTool tool = (LocationUsingTool) charlesTool;
        JCheckBoxMenuItem item;
        (item = new JCheckBoxMenuItem(new StringBuffer().append(tool.getName()).append("...").toString())).setSelected(isUsingLocation(tool));
        item.addItemListener(new UsingToolItemListener(this, tool));
        add(item);
      }
    }

  }
}
