/*
 * Keeps a tabbed pane's transaction tabs in step with two user-interface settings: whether headers
 * and body share a panel, and whether request and response share one tab. The constructor reads
 * both flags, registers for their changes, builds every panel variant once and installs the tabs.
 * propertyChange routes each setting to its setter, which calls updateTabs only when the value
 * really changed. updateTabs swaps tabs in place, keeping their positions and the selection, then
 * calls the subclass hook onTabsUpdated; firstActivePanel and secondActivePanel record what is
 * installed at that point.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.export.PcapReader;
import com.xk72.charles.gui.transaction.viewers.gen.AuthenticationViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CookieViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HeadersViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonHeaderViewer;
import com.xk72.lib.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

public abstract class TransactionTabController implements PropertyChangeListener {

  private JTabbedPane tabbedPane;
  /**
   * The panels currently in the tabbed pane; both point to combinedPanel when request and response
   * share one tab.
   */
  private SearchablePanel firstActivePanel;
  private SearchablePanel secondActivePanel;
  private TransactionViewPanel separateRequestPanel;
  private TransactionViewPanel separateResponsePanel;
  private TransactionCombinedPanel combinedRequestPanel;
  private TransactionCombinedPanel combinedResponsePanel;
  private RequestResponsePanel combinedPanel;

  private boolean combineHeadersAndBody;
  private boolean combineRequestAndResponse;

  public TransactionTabController(final JTabbedPane tabbedPane) {
    super();
    this.tabbedPane = tabbedPane;

    CharlesContext context = CharlesContext.getInstance();
    UserInterfaceConfiguration ui = context.getConfiguration().getUserInterfaceConfiguration();
    combineHeadersAndBody = ui.isCombineHeadersAndBody();
    combineRequestAndResponse = ui.isCombineRequestAndResponse();

    ui.addPropertyChangeListener("combineHeadersAndBody", new WeakPropertyChangeListener(this));
    ui.addPropertyChangeListener("combineRequestAndResponse", new WeakPropertyChangeListener(this));

    // The panels must exist before updateTabs reads them; on this first call none of their views
    // is found in the pane, so the branches that append tabs run.
    rebuildPanels();
    updateTabs();
  }

  private void rebuildPanels() {
    // Separate and combined variants are all built here, and updateTabs chooses which pair to
    // show. Each constructor call asks the getters for its own lists, and getRequestViewers
    // returns new viewer instances on every call.
    separateRequestPanel = new RequestViewPanel(getResponseViewers(), getRequestExports());
    separateResponsePanel = new ResponseViewPanel(getRequestViewers(), getResponseExports());

    combinedRequestPanel = new RequestPanel(getResponseViewers(), getRequestExports());
    combinedResponsePanel = new ResponsePanel(getRequestViewers(), getResponseExports());
    combinedPanel = new RequestResponsePanel(combinedRequestPanel, combinedResponsePanel);
  }

  protected List getResponseExports() {
    return PcapReader.createResponseBodyViewers();
  }

  protected List getRequestViewers() {
    List viewers = new ArrayList();

    viewers.add(new HeadersViewer());
    viewers.add(new CookieViewer());
    viewers.add(new AuthenticationViewer());
    viewers.add(new JsonHeaderViewer());

    return viewers;
  }

  protected List getRequestExports() {
    return PcapReader.createRequestBodyViewers();
  }

  protected List getResponseViewers() {
    return PcapReader.createRequestHeaderViewers();
  }

  /**
   * Any other property name is ignored, and the new value must be a Boolean or the cast throws.
   */
  public void propertyChange(final PropertyChangeEvent ev) {
    if (ev.getPropertyName().equals("combineHeadersAndBody")) {
      setCombineHeadersAndBody(((Boolean) ev.getNewValue()).booleanValue());
    } else if (ev.getPropertyName().equals("combineRequestAndResponse")) {
      boolean combineRequestAndResponse = ((Boolean) ev.getNewValue()).booleanValue();
      setCombineRequestAndResponse(combineRequestAndResponse);
    }
  }

  /**
   * combinedPanel.clear clears both combined halves, so all four side panels are reset whichever
   * of them are showing.
   */
  public final void clearPanels() {
    separateRequestPanel.clear();
    separateResponsePanel.clear();
    combinedPanel.clear();
  }

  public final void setCombineHeadersAndBody(final boolean combined) {
    boolean combineBefore = combineHeadersAndBody;
    combineHeadersAndBody = combined;
    // Tabs are rebuilt only on a real change, so a repeated event with the same value does
    // nothing.
    if (combineBefore != combineHeadersAndBody) {
      updateTabs();
    }
  }

  private void setCombineRequestAndResponse(final boolean combined) {
    boolean combineBefore = combineRequestAndResponse;
    combineRequestAndResponse = combined;
    if (combineBefore != combineRequestAndResponse) {
      updateTabs();
    }
  }

  private void updateTabs() {
    int selectedIndex = tabbedPane.getSelectedIndex();
    int currentCombinedIndex;
    int currentRequestIndex;
    int currentResponseIndex;
    // Combined mode: if both separate tabs are showing, they are replaced by one Contents tab at
    // the request tab's index. For example, [Overview, Request, Response] becomes [Overview,
    // Contents] with Contents at 1, selected if either old tab was; otherwise Contents is
    // appended.
    if (combineRequestAndResponse && combinedPanel != null) {
      currentCombinedIndex = tabbedPane.indexOfComponent(combinedPanel.getView());
      // If the Contents tab is already present, no tab is moved; only the active-panel fields are
      // set below.
      if (currentCombinedIndex == -1) {
        currentRequestIndex = (firstActivePanel != null) ? tabbedPane.indexOfComponent(firstActivePanel.getView()) : -1;
        currentResponseIndex = (secondActivePanel != null) ? tabbedPane.indexOfComponent(secondActivePanel.getView()) : -1;
        if ((currentRequestIndex != -1) && (currentResponseIndex != -1)) {
          // Contents goes in where the request tab was, after both old tabs are removed.
          tabbedPane.remove(firstActivePanel.getView());
          tabbedPane.remove(secondActivePanel.getView());
          combinedPanel.installComponents();
          tabbedPane.insertTab(combinedPanel.getTitle(), null, combinedPanel.getView(), null, currentRequestIndex);

          if (selectedIndex == currentRequestIndex || selectedIndex == currentResponseIndex) {
            tabbedPane.setSelectedIndex(currentRequestIndex);
          }
        }
        else {
          combinedPanel.installComponents();
          tabbedPane.add(combinedPanel.getView(), combinedPanel.getTitle());
        }
      }
      firstActivePanel = combinedPanel;
      secondActivePanel = combinedPanel;
    }
    else {
      // The old indices are read before the active panels are reassigned, because the lookups need
      // the views that are installed right now.
      currentCombinedIndex = combinedPanel != null ? tabbedPane.indexOfComponent(combinedPanel.getView()) : -1;
      currentRequestIndex = (firstActivePanel != null) ? tabbedPane.indexOfComponent(firstActivePanel.getView()) : -1;
      currentResponseIndex = (secondActivePanel != null) ? tabbedPane.indexOfComponent(secondActivePanel.getView()) : -1;

      firstActivePanel = combineHeadersAndBody ? combinedRequestPanel : separateRequestPanel;
      secondActivePanel = combineHeadersAndBody ? combinedResponsePanel : separateResponsePanel;

      // Leaving combined mode: Contents is replaced by two tabs at its index, so Contents at 1
      // gives the request tab at 1 and the response tab at 2. clearComponents first empties the
      // split pane of the side views.
      if (currentCombinedIndex != -1) {
        tabbedPane.removeTabAt(currentCombinedIndex);
        if(combinedPanel!=null){
          combinedPanel.clearComponents();
        }
        tabbedPane.insertTab(firstActivePanel.getTitle(), null, firstActivePanel.getView(), null, currentCombinedIndex);
        tabbedPane.insertTab(secondActivePanel.getTitle(), null, secondActivePanel.getView(), null, currentCombinedIndex + 1);

        // The request tab takes the selection if Contents had it.
        if (selectedIndex == currentCombinedIndex) {
          tabbedPane.setSelectedIndex(currentCombinedIndex);
        }
      } else if ((currentRequestIndex != -1) && (currentResponseIndex != -1)) {
        tabbedPane.setComponentAt(currentRequestIndex, firstActivePanel.getView());
        tabbedPane.setComponentAt(currentResponseIndex, secondActivePanel.getView());
      } else {
        // No known tab was found, as on the first call, so the active panels are appended at the
        // end.
        if (firstActivePanel != null) {
          tabbedPane.add(firstActivePanel.getView(), firstActivePanel.getTitle());
        }
        if (secondActivePanel != null) {
          tabbedPane.add(secondActivePanel.getView(), secondActivePanel.getTitle());
        }
      }
    }

    // Also runs from inside this class's constructor, before any subclass constructor body has
    // run, so overrides must not rely on fields that a subclass constructor sets.
    onTabsUpdated();
  }

  protected abstract void onTabsUpdated();

  /**
   * In combined mode both getters return combinedPanel.
   */
  public final SearchablePanel getFirstActivePanel() {
    return firstActivePanel;
  }

  public final SearchablePanel getSecondActivePanel() {
    return secondActivePanel;
  }
}
