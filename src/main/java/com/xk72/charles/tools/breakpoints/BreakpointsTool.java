package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;

import javax.swing.SwingUtilities;

/**
 * Pauses requests and responses to chosen locations so they can be edited before they go on.
 */
public class BreakpointsTool extends AbstractFilterTool {
  /**
   * The Breakpoints window. It is null until the first breakpoint arrives.
   */
  BreakpointsFrame frame;

  public BreakpointsTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.name"));
  }

  public SettingsPanel getSettingsPanel() {
    return new BreakpointsTool$MySettingsPanel(this, getName());
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new BreakpointsTool$BreakpointsConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    return new BreakpointsFilter(this);
  }

  /**
   * Called on the proxy thread, which then waits for the breakpoint to finish; the Breakpoints
   * window is opened, or reused, on the event thread.
   */
  public void addBreakpoint(final Breakpoint breakpoint) {
    // Swing components must only be used on the event thread, so the window work is queued there
    // and this call returns at once.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        showBreakpoint(breakpoint);
      }
    });
  }

  /**
   * Synchronized on the tool. A window that was never opened or is closed gets replaced, and the
   * new one is attached to the main frame only when that frame exists.
   */
  private synchronized void showBreakpoint(Breakpoint breakpoint) {
    if (frame == null || frame.isClosed()) {
      frame = new BreakpointsFrame();
      CharlesFrame charlesFrame = CharlesFrame.getFrame();
      if (charlesFrame != null) {
        charlesFrame.addFrame(frame);
      }
    }
    frame.addBreakpoint(breakpoint);
  }
}
