/*
 * A view frame whose content is a tabbed pane. Subclasses add the summary, general and
 * layout-based tabs through the add methods, and three actions select those tabs. Every tab switch
 * refreshes the current view through TabChangeListener. viewNodes passes the nodes to whichever
 * tab is selected, finding its handler under the "myClientProperty" client property.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.ModelNodeView;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.gui.transaction.general.TransactionPanel;
import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public abstract class AbstractTabbedModelViewFrame
    extends ModelNodeViewFrame {
  public JTabbedPane tabbedPane;
  TableLayoutUtils overviewView;
  protected TransactionPanel generalViewer;
  SummaryTab summaryViewer;
  /**
   * Selects the general viewer's tab, so it needs addGeneralTab to have run first.
   */
  protected final AbstractAction overviewAction = new AbstractAction("Overview") {
    public void actionPerformed(ActionEvent evt) {
      tabbedPane.setSelectedComponent(generalViewer.getComponent());
    }
  };

  /**
   * Selects the summary tab; it needs addSummaryTab to have run first.
   */
  protected final AbstractAction summaryAction = new AbstractAction("Summary") {
    public void actionPerformed(ActionEvent evt) {
      tabbedPane.setSelectedComponent(summaryViewer.getComponent());
    }
  };

  /**
   * Selects the tab built by addOverviewTab, so it needs that method to have run first.
   */
  protected final AbstractAction chartAction = new AbstractAction("Chart") {
    public void actionPerformed(ActionEvent evt) {
      tabbedPane.setSelectedComponent(overviewView.getComponent());
    }
  };

  public AbstractTabbedModelViewFrame(NodeSelector modelSelector) {
    super(modelSelector);
    tabbedPane = new JTabbedPane();
    tabbedPane.addChangeListener(new TabChangeListener(this));
  }

  public Component getComponent() {
    return tabbedPane;
  }

  protected final void addOverviewTab() {
    overviewView = new TableLayoutUtils(this.modelSelector);
    tabbedPane.add(overviewView.getComponent(), overviewView.getTitle());
  }

  protected final void addSummaryTab() {
    summaryViewer = new SummaryTab(this.modelSelector);
    tabbedPane.add(summaryViewer.getComponent(), summaryViewer.getTitle());
  }

  protected final void addGeneralTab(TransactionDetailBase detailsViewer) {
    generalViewer = new GeneralPanel(detailsViewer);
    tabbedPane.add(generalViewer.getComponent(), generalViewer.getTitle());
  }

  /**
   * Only viewers that have been created are cleared; the tab from addOverviewTab is not cleared
   * here.
   */
  public void clear() {
    super.clear();
    if (generalViewer != null) {
      generalViewer.clearNodes();
    }
    if (summaryViewer != null) {
      summaryViewer.clear();
    }
  }

  /**
   * Precondition: the selected tab's component is a JComponent that holds a ModelNodeView under
   * "myClientProperty"; otherwise IllegalArgumentException is thrown. Only the selected tab
   * receives the nodes, and other tabs get them when TabChangeListener refreshes after a switch.
   */
  protected final void viewNodes(ModelNode[] aModelNodeArray) {
    JComponent component = (JComponent) tabbedPane.getSelectedComponent();
    ModelNodeView nodeHandler = (ModelNodeView) component.getClientProperty(
        "myClientProperty");
    if (nodeHandler != null) {
      nodeHandler.showNodes(aModelNodeArray);
    }
    else {
      throw new IllegalArgumentException(
          "Tabbed pane component not created by a TransactionViewerComponent");
    }
  }
}
