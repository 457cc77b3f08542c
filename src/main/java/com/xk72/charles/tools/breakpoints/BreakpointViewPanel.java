/*
 * Base panel for editing a paused breakpoint: a tab strip that starts with a general summary tab,
 * plus Cancel, Abort and Execute buttons whose listeners act on the breakpoint currently viewed.
 * Subclasses must assign requestCombinedViewer in their constructors, and may assign
 * responseCombinedViewer, adding each as a tab. doView, finish and clear call
 * requestCombinedViewer without a null check. execute releases the waiting proxy thread only after
 * the editor for the breakpoint's side returns true from canClose.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.TransactionCombinedPanel;
import com.xk72.charles.gui.transaction.frames.BaseViewFrame;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.gui.transaction.general.GeneralPanelFactory;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class BreakpointViewPanel
  extends BaseViewFrame
{
  private JPanel contentPanel;
  protected JTabbedPane tabbedPane;

  protected TransactionCombinedPanel requestCombinedViewer;
  protected TransactionCombinedPanel responseCombinedViewer;
  private GeneralPanel generalViewer;

  protected BreakpointViewPanel(NodeSelector selector)
  {
    super(selector);

    contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());

    tabbedPane = new JTabbedPane();

    generalViewer = new GeneralPanel(new GeneralPanelFactory());
    tabbedPane.add(generalViewer.getComponent(), generalViewer.getTitle());

    contentPanel.add(tabbedPane, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton("Cancel");
    JButton abortButton = new JButton("Abort");
    JButton executeButton = new JButton("Execute");

    buttonPanel.add(cancelButton);
    buttonPanel.add(abortButton);
    buttonPanel.add(executeButton);

    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    cancelButton.addActionListener(new CancelListener(this));
    abortButton.addActionListener(new AbortListener(this));
    executeButton.addActionListener(new ExecuteListener(this));
    executeButton.setDefaultCapable(true);
  }

  public boolean accept(Object node)
  {
    return node instanceof Breakpoint;
  }

  private void execute()
  {
    Breakpoint breakpoint;

    if ((breakpoint = (Breakpoint)getCurrentView()) != null)
    {
      // the editor for the breakpoint's type must finish before the breakpoint is released
      if (breakpoint.getType() == 1)
      {
        // Type 1 is a request, and any other type is treated as a response.
        if (!requestCombinedViewer.canClose())
        {
          return;
        }
      }
      else
      {
        if (!responseCombinedViewer.canClose())
        {
          return;
        }
      }

      // finish fires the change listeners, and notifyAll then wakes the filter thread blocked in
      // awaitBreakpoint. Both run under the monitor that thread waits on.
      synchronized (breakpoint)
      {
        breakpoint.finish(true);
        breakpoint.notifyAll();
      }
    }
  }

  protected void addViewMenuItems(SwitchingMenu viewMenu)
  {
  }

  protected void doView(Object node)
  {
    // The one-element array gives the same transaction to the general tab and to both combined
    // panels.
    Breakpoint breakpoint = (Breakpoint)node;

    ModelNode[] nodes = {breakpoint.getTransaction()};

    generalViewer.setNodes(nodes);

    requestCombinedViewer.showNodes(nodes);

    if (responseCombinedViewer != null)
    {
      responseCombinedViewer.showNodes(nodes);
    }
  }

  public Component getComponent()
  {
    return contentPanel;
  }

  /**
   * Returning false vetoes leaving this panel, and BreakpointsFrame.setCurrentViewPanel then keeps
   * it on screen.
   */
  public boolean finish()
  {
    if (!super.finish())
    {
      return false;
    }

    if (!requestCombinedViewer.canClose())
    {
      return false;
    }

    if (responseCombinedViewer != null && !responseCombinedViewer.canClose())
    {
      return false;
    }

    return true;
  }

  public void clear()
  {
    super.clear();

    requestCombinedViewer.clear();

    if (responseCombinedViewer != null)
    {
      responseCombinedViewer.clear();
    }
  }

  /**
   * Static bridge that lets ExecuteListener call the private execute.
   */
  static void access$200(BreakpointViewPanel panel)
  {
    panel.execute();
  }
}
