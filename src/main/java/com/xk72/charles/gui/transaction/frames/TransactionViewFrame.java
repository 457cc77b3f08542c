/*
 * Tabbed frame for a single Transaction. It builds the General, summary, overview and Notes tabs
 * and hands tab management to a TransactionTabs controller, which redraws this frame when the tabs
 * change. The view mode and a user interface setting decide whether headers and body share a
 * panel. Search hits are sent to the first or second active panel depending on the hit kind.
 * finish clears every panel, and the View menu maps the six tab actions to shortcut keys 1 to 6.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.NotesPanel;
import com.xk72.charles.gui.transaction.SearchablePanel;
import com.xk72.charles.gui.transaction.TransactionTabController;
import com.xk72.charles.gui.transaction.general.GeneralPanelFactory;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class TransactionViewFrame extends AbstractTabbedModelViewFrame {
  /**
   * Action objects that hold this frame; their menu entries are added in addViewMenuItems.
   */
  private final AbstractAction notesAction = new TransactionViewFrameClosure2(this, "Notes");

  private final AbstractAction requestAction = new TransactionViewFrameClosure3(this, "Request");

  private final AbstractAction responseAction = new TransactionViewFrameClosure4(this, "Response");

  /**
   * Built in the constructor after the General tab, on the inherited tabbedPane.
   */
  TransactionTabController tabs;
  /**
   * Notes panel; it is also cleared whenever the frame is cleared.
   */
  NotesPanel summaryPanel;

  public TransactionViewFrame(NodeSelector nodeSelector) {
    super(nodeSelector);
    addGeneralTab(new GeneralPanelFactory());
    tabs = new TransactionTabs(this, tabbedPane);
    addSummaryTab();
    addOverviewTab();
    // The Notes tab is added last, so it follows the other tabs in the pane.
    addNotesTab();
  }

  public final boolean accept(Object object) {
    return object instanceof Transaction;
  }

  public final void setViewMode(int viewMode) {
    // Mode 1 always combines headers and body; any other mode falls back to the user's combine
    // setting in the configuration.
    if(viewMode == 1) {
      tabs.setCombineHeadersAndBody(true);
    } else {
      tabs.setCombineHeadersAndBody(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody());
    }
  }

	private void addNotesTab() {
		summaryPanel = new NotesPanel();
		tabbedPane.add(summaryPanel.getView(), summaryPanel.getTitle());
	}

  public final void showSearchResult(SearchHit hit) {
    view(hit.getNode());
    // Kinds 1 and 2 go to the first active panel and kinds 4 and 8 to the second. Any other kind
    // only shows the node, with no tab change and no search.
    switch(hit.getKind()) {
      case 1:
      case 2:
        SearchablePanel panel = tabs.getFirstActivePanel();
        // The panel's tab is selected before the search runs, so the match appears in the visible
        // tab.
        tabbedPane.setSelectedComponent(panel.getView());
        panel.search(hit);
        break;
      case 4:
      case 8:
        panel = tabs.getSecondActivePanel();
        tabbedPane.setSelectedComponent(panel.getView());
        panel.search(hit);
    }
  }

  public final void clear() {
    super.clear();
    tabs.clearPanels();
    summaryPanel.clear();
  }

  public final boolean finish() {
		// A refusal from the base frame returns false and leaves the panels untouched; otherwise
		// every panel is cleared before returning true.
		if(!super.finish()) return false;
		clear();
		return true;
  }

  protected final void doView(Object object) {
    Transaction transaction = (Transaction)object;
    // The single transaction is wrapped in a one-element array for the node-array path used by the
    // tabs.
    viewNodes(new ModelNode[] {transaction});
  }

  protected final void addViewMenuItems(SwitchingMenu menu) {
	  // Each shortcut is a digit plus the platform's menu shortcut modifier, such as Ctrl on
	  // Windows or Command on macOS.
	  final KeyStroke key1 = KeyStroke.getKeyStroke( KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
	  final KeyStroke key2 = KeyStroke.getKeyStroke( KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
	  final KeyStroke key3 = KeyStroke.getKeyStroke( KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
	  final KeyStroke key4 = KeyStroke.getKeyStroke( KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
	  final KeyStroke key5 = KeyStroke.getKeyStroke( KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
	  final KeyStroke key6 = KeyStroke.getKeyStroke( KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
	  // Menu order, with shortcuts 1 to 6: the inherited overview action, request, response, the
	  // inherited summary and chart actions, then notes.
	  JMenuItem options = menu.add(overviewAction);                       options.setAccelerator(key1);
	  JMenuItem mqtt = menu.add(requestAction);                       mqtt.setAccelerator(key2);
	  JMenuItem jms = menu.add(responseAction);                       jms.setAccelerator(key3);
	  JMenuItem xmpp = menu.add(summaryAction);                       xmpp.setAccelerator(key4);
	  JMenuItem text = menu.add(chartAction);                       text.setAccelerator(key5);
	  JMenuItem notes = menu.add(notesAction);                       notes.setAccelerator(key6);
  }
}
