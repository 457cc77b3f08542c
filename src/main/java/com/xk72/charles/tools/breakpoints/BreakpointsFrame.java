/*
 * Window that lists pending breakpoints in a tree on the left and shows an editor for the selected
 * one on the right. Each added breakpoint gets the frame as a ChangeListener. When the breakpoint
 * finishes, stateChanged takes it out of the tree, and the frame closes itself once the tree is
 * empty. showBreakpoint picks the request or response editor for a pending breakpoint and a
 * TransactionViewFrame for a finished one. setCurrentViewPanel lets the outgoing panel veto the
 * switch through its finish method.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.frames.BaseViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BreakpointsFrame
  extends SavableJPanel
  implements NodeSelector, ChangeListener
{
  /**
   * Key under which the split pane remembers its divider position.
   */
  private static final String DIVIDER_LOCATION_KEY = "BreakpointsFrame.DIVIDER_LOCATON";

  BreakpointViewPanel requestBreakpointViewPanel;
  BreakpointViewPanel responseBreakpointViewPanel;
  TransactionViewFrame transactionViewFrame;

  private JSplitPane splitPane;
  private JPanel rightPanel;

  BreakpointsTreeModel builder;

  private BaseViewFrame currentViewPanel;
  TreeNavigator sequenceNav;

  public BreakpointsFrame()
  {
    super("Breakpoints");

    // One panel of each kind is built once and reused for every breakpoint shown.
    this.requestBreakpointViewPanel = new RequestViewPanel(this);
    this.responseBreakpointViewPanel = new ResponseViewPanel(this);
    this.transactionViewFrame = new TransactionViewFrame(this);

    splitPane = new MemoryJSplitPane(JSplitPane.HORIZONTAL_SPLIT, DIVIDER_LOCATION_KEY, 250);

    add(splitPane, BorderLayout.CENTER);

    // add the tree view of breakpoints to the left of the splitter
    builder = new BreakpointsTreeModel();
    // The tree view reads its nodes from builder, so tree changes go through builder.
    sequenceNav = new BreakpointsTreeView(builder);
    sequenceNav.addChangeListener(new BreakpointSelectionListener(this));

    JScrollPane leftScrollPane = new JScrollPane(sequenceNav.getComponent());
    splitPane.add(leftScrollPane);

    // add the breakpoints view to the right of the splitter
    rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout());
    splitPane.add(rightPanel);
    splitPane.validate();
  }

  private void initComponents()
  {
    this.requestBreakpointViewPanel = new RequestViewPanel(this);
    this.responseBreakpointViewPanel = new ResponseViewPanel(this);
    this.transactionViewFrame = new TransactionViewFrame(this);

    splitPane = new MemoryJSplitPane(JSplitPane.HORIZONTAL_SPLIT, DIVIDER_LOCATION_KEY, 250);

    add(splitPane, BorderLayout.CENTER);

    builder = new BreakpointsTreeModel();
    sequenceNav = new BreakpointsTreeView(builder);
    sequenceNav.addChangeListener(new BreakpointSelectionListener(this));

    JScrollPane leftScrollPane = new JScrollPane(sequenceNav.getComponent());
    splitPane.add(leftScrollPane);

    rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout());
    splitPane.add(rightPanel);
    splitPane.validate();
  }

  protected boolean saveToFile(File file)
  {
    throw new UnsupportedOperationException("BreakpointsFrame does not support saving");
  }

  public boolean select(ModelNode node)
  {
    throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
  }

  public void select(SearchHit hit)
  {
    throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
  }

  /**
   * Adds a breakpoint to this frame
   * @param breakpoint the breakpoint
   */
  public synchronized void addBreakpoint(Breakpoint breakpoint)
  {
    builder.addBreakpoint(breakpoint);
    breakpoint.addChangeListener(this);

    // Only the first breakpoint in an empty tree is selected automatically. Later arrivals leave
    // the current selection alone.
    if (builder.size() == 1)
    {
      sequenceNav.select(breakpoint);
    }
  }

  /**
   * Removes a breakpoint from this frame
   * @param breakpoint the breakpoint
   */
  public synchronized void removeBreakpoint(Breakpoint breakpoint)
  {
    builder.removeBreakpoint(breakpoint);
    // Stops listening, so a finished breakpoint no longer reaches this frame.
    breakpoint.removeChangeListener(this);

    // if there are no more breakpoints then close this frame
    if (builder.isEmpty())
    {
      try
      {
        // If the close is vetoed, the exception is ignored and the frame stays open.
        setClosed(true);
      }
      catch (PropertyVetoException e)
      {
        // ignore
      }
    }
  }

  public void stateChanged(ChangeEvent e)
  {
    // The source is the Breakpoint itself, because Breakpoint builds its ChangeEvent with itself
    // as source.
    Breakpoint breakpoint = (Breakpoint)e.getSource();

    removeBreakpoint(breakpoint);
  }

  private void showBreakpoint(Breakpoint breakpoint)
  {
    // A finished breakpoint is shown as a plain transaction, because it can no longer be edited.
    if (breakpoint.isFinished())
    {
      transactionViewFrame.view(breakpoint.getTransaction());

      setCurrentViewPanel(transactionViewFrame);
    }
    else
    {
      // Type 1 goes to the request editor, and any other type goes to the response editor.
      if (breakpoint.getType() == 1)
      {
        requestBreakpointViewPanel.view(breakpoint);

        setCurrentViewPanel(requestBreakpointViewPanel);
      }
      else
      {
        responseBreakpointViewPanel.view(breakpoint);

        setCurrentViewPanel(responseBreakpointViewPanel);
      }
    }
  }

  public void clear()
  {
    rightPanel.removeAll();
    rightPanel.validate();
    rightPanel.repaint();

    requestBreakpointViewPanel.clear();
    responseBreakpointViewPanel.clear();

    currentViewPanel = null;
  }

  private void resetViews()
  {
    rightPanel.removeAll();
    rightPanel.validate();
    rightPanel.repaint();

    requestBreakpointViewPanel.clear();
    responseBreakpointViewPanel.clear();

    currentViewPanel = null;
  }

  public BaseViewFrame getCurrentViewPanel()
  {
    return currentViewPanel;
  }

  public void setCurrentViewPanel(BaseViewFrame newCurrentViewPanel)
  {
    BaseViewFrame oldCurrentViewPanel;

    // If the old panel's finish returns false, it stays current and on screen.
    if ((oldCurrentViewPanel = currentViewPanel) != newCurrentViewPanel)
    {
      // A null old panel means nothing is shown yet, so there is no finish check.
      if ((oldCurrentViewPanel == null) || oldCurrentViewPanel.finish())
      {
        this.currentViewPanel = newCurrentViewPanel;
        rightPanel.removeAll();
        rightPanel.add(newCurrentViewPanel.getComponent(), BorderLayout.CENTER);
        rightPanel.validate();
        rightPanel.repaint();
      }
    }
  }

  /**
   * Static bridge that gives package code access to the private showBreakpoint.
   */
  static void access$400(BreakpointsFrame frame, Breakpoint breakpoint)
  {
    frame.showBreakpoint(breakpoint);
  }
}
